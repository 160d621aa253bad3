/*
 * Declarative Feign client that POSTs an employee lookup by sid to the configured service under
 * /rest/nsi and returns the raw XML text. Spring method validation rejects a null request, a
 * request with a blank field, or a blank response.
 */
package ru.brivaren.rtn.ms.gateway.client;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;

import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeBySidRequest;

@Validated
@FeignClient(name = "${iasbp.api.client.name}", path = "/rest/nsi")
public interface IasbpClient {

    @PostMapping(value = "/employee_by_sid", produces = "text/xml")
    @NotBlank
    String getEmployeeBySid(@NotNull @Valid IasbpEmployeeBySidRequest request);

}
