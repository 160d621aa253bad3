/*
 * Spring Security username/password token extended with a session id, fixed at construction and
 * exposed read-only.
 */
package ru.brivaren.rtn.ms.gateway.security;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class MellophoneAuthentication extends UsernamePasswordAuthenticationToken {

    private String sessionId;

    /**
     * The parent's two-argument constructor leaves the token unauthenticated, as for a login not
     * yet checked.
     */
    public MellophoneAuthentication(String userName, String credentials, String sessionId) {
        super(userName, credentials);
        this.sessionId = sessionId;
    }

    /**
     * Supplying authorities makes the parent mark the token authenticated.
     */
    public MellophoneAuthentication(Object principal, String credentials, String sessionId,
                                    Collection<? extends GrantedAuthority> authorities) {
        super(principal, credentials, authorities);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
