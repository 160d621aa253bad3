/*
 * Request body for the employee-by-sid lookup; both originator and sid must be non-blank when
 * validated through the client.
 */
package ru.brivaren.rtn.ms.gateway.client.dto;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class IasbpEmployeeBySidRequest {

    @NotBlank
    private String originator;
    @NotBlank
    private String sid;

}
