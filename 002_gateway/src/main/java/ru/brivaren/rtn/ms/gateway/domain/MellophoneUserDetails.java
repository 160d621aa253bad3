/*
 * Read-only holder of a signed-in user's identity, which JwtAuthenticationFilter builds from a
 * token's subject.
 */
package ru.brivaren.rtn.ms.gateway.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MellophoneUserDetails {
    private String sid;

    private String username;

    private String mellophoneSessionId;

    private Employee employee;
}
