/*
 * Sign-in body; the no-args constructor and setters let JSON binding fill it.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoginRequest {
    @NotBlank
    private String username;
    @NotBlank
    private String password;
}
