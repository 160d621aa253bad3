/*
 * Issues and reads HS256-signed JWTs whose subject claim is a JSON-serialized JwtSubject.
 * generateToken builds the subject with a session recheck deadline and signs it. getSubjectFromJwt
 * verifies the signature and turns the subject JSON back into a JwtSubject. validateToken only
 * reports whether parsing succeeds. All three read the secret from WebSecurityProperties, so
 * changing it makes every token issued earlier fail verification. No expiration claim is set; the
 * only time marker inside the subject is nextSessionCheckTimestamp.
 */
package ru.brivaren.rtn.ms.gateway.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.util.Date;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import ru.brivaren.rtn.ms.gateway.config.MellophoneProperties;
import ru.brivaren.rtn.ms.gateway.config.WebSecurityProperties;
import ru.brivaren.rtn.ms.gateway.domain.Employee;
import ru.brivaren.rtn.ms.gateway.domain.JwtSubject;
import ru.brivaren.rtn.ms.gateway.service.TimeService;

@Component
@RequiredArgsConstructor
@Slf4j
public class JwtTokenProvider {
    private final MellophoneProperties mellophoneProperties;

    private final ObjectMapper objectMapper;

    private final TimeService timeService;

    private final WebSecurityProperties webSecurityProperties;

    public String generateToken(String sid,
                                String username,
                                Employee employee,
                                String mellophoneSessionId) throws IOException {
        // The recheck deadline is now plus the configured interval: for example, now at 1,000,000
        // ms with a 60,000 ms interval gives 1,060,000.
        JwtSubject subject = JwtSubject.builder()
                .sid(sid)
                .username(username)
                .employee(employee)
                .mellophoneSessionId(mellophoneSessionId)
                .nextSessionCheckTimestamp(timeService.currentInstant().toEpochMilli() + mellophoneProperties.getSessionCheckIntervalInMs())
                .build();
        // The whole subject is stored as one JSON string in the standard subject claim, so the
        // token grows with the Employee fields.
        return Jwts.builder()
                .setSubject(objectMapper.writeValueAsString(subject))
                .setIssuedAt(new Date(timeService.currentInstant().toEpochMilli()))
                .signWith(SignatureAlgorithm.HS256, webSecurityProperties.getJwt().getSecret())
                .compact();
    }

    /**
     * Throws if the signature does not match the secret or the token is malformed, and IOException
     * if the subject JSON does not map onto JwtSubject.
     */
    public JwtSubject getSubjectFromJwt(String token) throws IOException {
        String subjectStr = Jwts.parser()
                .setSigningKey(webSecurityProperties.getJwt().getSecret())
                .parseClaimsJws(token)
                .getBody()
                .getSubject();
        return objectMapper.readValue(subjectStr, JwtSubject.class);
    }

    /**
     * Any exception from parsing, such as a bad signature or a malformed token, is logged and
     * turned into false rather than thrown.
     */
    public boolean validateToken(String token) {
        try {
            Jwts.parser().setSigningKey(webSecurityProperties.getJwt().getSecret()).parseClaimsJws(token);
            return true;
        } catch (Exception e) {
            log.error("Expired or invalid JWT token");
        }
        return false;
    }
}
