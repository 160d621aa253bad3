/*
 * Response body carrying one URL; @Data supplies the required-field constructor.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import lombok.Data;

@Data
public class AuthenticationGifResponse {
    private final String authGifUrl;
}
