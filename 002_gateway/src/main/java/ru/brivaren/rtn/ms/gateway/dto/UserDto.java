/*
 * Current-user body made of the sid plus the nested employee details.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import lombok.Data;

@Data
public class UserDto {
    private final String sid;
    private final EmployeeDto employee;
}
