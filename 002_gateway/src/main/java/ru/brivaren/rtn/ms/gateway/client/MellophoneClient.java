/*
 * Builds URLs against the configured Mellophone base URL and calls them over the injected
 * RestTemplate. It can log a session in or out, fetch the user bound to a session, or hand back a
 * per-session GIF URL. Every call keys on the same session id query parameter, so an id given to
 * login is the one later passed to getUser, isAuthenticated and logout.
 */
package ru.brivaren.rtn.ms.gateway.client;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import ru.brivaren.rtn.ms.config.mellophone.stub.MellophoneStub.MellophoneUserDto;
import ru.brivaren.rtn.ms.gateway.config.MellophoneProperties;

@Component
@RequiredArgsConstructor
public class MellophoneClient {

    public static final String LOGIN_PATH = "/login";
    public static final String LOGOUT_PATH = "/logout";
    public static final String IS_AUTHENTICATED_PATH = "/isauthenticated";
    public static final String AUTHENTICATION_GIF_PATH = "/authentication.gif";

    public static final String LOGIN_PARAM = "login";
    public static final String PASSWORD_PARAM = "pwd";
    public static final String SESSION_ID_PARAM = "sesid";

    private final MellophoneProperties mellophoneProperties;
    private final RestTemplate restTemplate;

    /**
     * Credentials and session id travel as query parameters of a GET and the body is discarded, so
     * success just means RestTemplate threw nothing; with its default error handler a 4xx or 5xx
     * status reaches the caller as an exception.
     */
    public void login(String username, String password, String mellophoneSessionId) {
        String loginUrl = UriComponentsBuilder.fromUriString(mellophoneProperties.getUrl())
                .path(LOGIN_PATH)
                .queryParam(LOGIN_PARAM, username)
                .queryParam(PASSWORD_PARAM, password)
                .queryParam(SESSION_ID_PARAM, mellophoneSessionId)
                .build().toUriString();
        restTemplate.getForObject(loginUrl, Void.class);
    }

    public void logout(String mellophoneSessionId) {
        String logoutUrl = UriComponentsBuilder.fromUriString(mellophoneProperties.getUrl())
                .path(LOGOUT_PATH)
                .queryParam(SESSION_ID_PARAM, mellophoneSessionId)
                .build().toUriString();
        restTemplate.getForObject(logoutUrl, Void.class);
    }

    public String getAuthenticationGifUrl(String mellophoneSessionId) {
        return UriComponentsBuilder.fromUriString(mellophoneProperties.getUrl())
                .path(AUTHENTICATION_GIF_PATH)
                .queryParam(SESSION_ID_PARAM, mellophoneSessionId)
                .build().toUriString();
    }

    public MellophoneUserDto getUser(String mellophoneSessionId) {
        String getUserUrl = UriComponentsBuilder.fromUriString(mellophoneProperties.getUrl())
                .path(IS_AUTHENTICATED_PATH)
                .queryParam(SESSION_ID_PARAM, mellophoneSessionId)
                .build().toUriString();
        return restTemplate.getForObject(getUserUrl, MellophoneUserDto.class);
    }

    /**
     * Only a 4xx client error counts as not authenticated; a 5xx status or a connection failure
     * still propagates as an exception.
     */
    public boolean isAuthenticated(String mellophoneSessionId) {
        try {
            getUser(mellophoneSessionId);
            return true;
        } catch (HttpClientErrorException e) {
            return false;
        }
    }
}
