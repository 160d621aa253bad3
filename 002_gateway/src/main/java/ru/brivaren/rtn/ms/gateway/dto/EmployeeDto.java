/*
 * Outward form of Employee, produced by EmployeeMapper.toDto with the same three fields.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class EmployeeDto {
    private String id;

    private String fio;

    private String showName;
}
