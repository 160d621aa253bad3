/*
 * Payload that JwtTokenProvider serializes to JSON as the token subject and reads back, using the
 * no-argument constructor and setters.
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
public class JwtSubject {
    private String sid;

    private String username;

    private String mellophoneSessionId;

    private Employee employee;

    /**
     * Epoch milliseconds after which the session should be checked again, set once when the token
     * is issued.
     */
    private Long nextSessionCheckTimestamp;
}
