/*
 * Employee record carried inside JwtSubject, built by EmployeeMapper from the external employee
 * record and exposed outward as EmployeeDto.
 */
package ru.brivaren.rtn.ms.gateway.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Employee {
    private String id;

    private String fio;

    private String showName;
}
