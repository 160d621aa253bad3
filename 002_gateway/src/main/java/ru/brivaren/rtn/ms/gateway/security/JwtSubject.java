/*
 * Mutable data holder whose Lombok annotations generate accessors, equals/hashCode, empty and full
 * constructors and a builder for a username, session id and next-check timestamp.
 */
package ru.brivaren.rtn.ms.gateway.security;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class JwtSubject {
    private String username;
    private String mellophoneSessionId;
    private Long nextSessionCheckTimestamp;
}
