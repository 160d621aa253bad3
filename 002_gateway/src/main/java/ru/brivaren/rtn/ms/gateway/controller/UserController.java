/*
 * Returns the current user's sid and employee data, both taken from the MellophoneUserDetails
 * principal that Spring Security resolves for the request. The employee is turned into a DTO
 * through EmployeeMapper before being wrapped in UserDto.
 */
package ru.brivaren.rtn.ms.gateway.controller;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;
import ru.brivaren.rtn.ms.gateway.dto.UserDto;
import ru.brivaren.rtn.ms.gateway.mapper.EmployeeMapper;

@RestController
@RequiredArgsConstructor
public class UserController {

    public static final String CURRENT_USER_PATH = "/currentUser";

    private final EmployeeMapper employeeMapper;

    @GetMapping(CURRENT_USER_PATH)
    public UserDto currentUser(@AuthenticationPrincipal MellophoneUserDetails mellophoneUserDetails) {
        return new UserDto(mellophoneUserDetails.getSid(), employeeMapper.toDto(mellophoneUserDetails.getEmployee()));
    }

}
