/*
 * MapStruct generates a Spring bean implementing these conversions, matching properties by name;
 * fromExternalDto turns the external employee record into Employee.
 */
package ru.brivaren.rtn.ms.gateway.mapper;

import org.mapstruct.Mapper;

import ru.brivaren.rtn.ms.config.iasbp.stub.NsiStub.IasbpEmployeeDto;
import ru.brivaren.rtn.ms.gateway.domain.Employee;
import ru.brivaren.rtn.ms.gateway.dto.EmployeeDto;

@Mapper(componentModel = "spring")
public interface EmployeeMapper {

    EmployeeDto toDto(Employee employee);

    Employee fromExternalDto(IasbpEmployeeDto externalDto);

}
