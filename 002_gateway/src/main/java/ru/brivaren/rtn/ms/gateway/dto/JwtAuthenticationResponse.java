/*
 * Sign-in response body whose token is serialized as the accessToken field.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import lombok.Data;

@Data
public class JwtAuthenticationResponse {
    private final String accessToken;
}
