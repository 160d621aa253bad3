/*
 * Reads a Bearer JWT from the Authorization header, validates it with JwtTokenProvider and turns
 * its subject into a MellophoneAuthentication with ROLE_USER in the SecurityContextHolder. It
 * never rejects a request itself: the chain always continues, and an authentication is set only
 * when the token passes every check.
 */
package ru.brivaren.rtn.ms.gateway.security;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.domain.JwtSubject;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneAuthentication;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;
import ru.brivaren.rtn.ms.gateway.exception.JwtProcessingException;
import ru.brivaren.rtn.ms.gateway.service.TimeService;

/**
 * Authenticates a request by its Bearer JWT; once the token's session-check time has passed,
 * the Mellophone session is checked again.
 */
@Component
@RequiredArgsConstructor
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    /**
     * The match is case-sensitive and includes the space, so cutting at its length starts at the
     * token: "Bearer abc" gives "abc", while "bearer abc" is ignored.
     */
    public static final String BEARER_PREFIX = "Bearer ";

    private final JwtTokenProvider jwtTokenProvider;
    private final MellophoneClient mellophoneClient;
    /**
     * The clock comes from an injected bean so it can be moved, as GatewayTest does with a spy.
     */
    private final TimeService timeService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        if (header != null && header.startsWith(BEARER_PREFIX)) {
            String token = header.substring(BEARER_PREFIX.length());
            if (jwtTokenProvider.validateToken(token)) {
                authenticate(readSubject(token));
            }
        }
        filterChain.doFilter(request, response);
    }

    /**
     * The checked IOException is wrapped in JwtProcessingException, so a token that validates but
     * has an unreadable subject throws out of the filter rather than passing on unauthenticated.
     */
    private JwtSubject readSubject(String token) {
        try {
            return jwtTokenProvider.getSubjectFromJwt(token);
        } catch (IOException e) {
            throw new JwtProcessingException("Cannot read the JWT subject", e);
        }
    }

    private void authenticate(JwtSubject subject) {
        // The && short-circuits, so Mellophone is asked only once the check time has passed. With
        // a check time of 1000, a request at 999 is authenticated from the token alone; at 1000,
        // Mellophone is asked and an ended session gets no authentication. Nothing moves the time
        // forward, so later requests ask again.
        if (subject.getNextSessionCheckTimestamp() <= timeService.currentInstant().toEpochMilli()
                && !mellophoneClient.isAuthenticated(subject.getMellophoneSessionId())) {
            return;
        }
        MellophoneUserDetails userDetails = new MellophoneUserDetails(subject.getSid(),
                                                                      subject.getUsername(),
                                                                      subject.getMellophoneSessionId(),
                                                                      subject.getEmployee());
        SecurityContextHolder.getContext().setAuthentication(new MellophoneAuthentication(
                userDetails,
                null,
                subject.getMellophoneSessionId(),
                Collections.singletonList(new SimpleGrantedAuthority("ROLE_USER"))));
    }

}
