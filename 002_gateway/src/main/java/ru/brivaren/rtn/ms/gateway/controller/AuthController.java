/*
 * Issues JWTs under /api/auth. Both sign-in endpoints build a MellophoneAuthentication and pass it
 * to the AuthenticationManager, which WebSecurityConfiguration wires to the Mellophone provider.
 * They store the result in the security context and build a token from the principal's sid,
 * username and employee plus the authentication's session id. Credential sign-in starts with a
 * fresh UUID as session id, while Mellophone sign-in reuses one the client already holds. Logout
 * and the GIF endpoint read the request's principal and accept its absence. The path constants are
 * shared with the security configuration, which opens them without authentication.
 */
package ru.brivaren.rtn.ms.gateway.controller;

import java.io.IOException;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneAuthentication;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;
import ru.brivaren.rtn.ms.gateway.dto.AuthenticationGifResponse;
import ru.brivaren.rtn.ms.gateway.dto.JwtAuthenticationResponse;
import ru.brivaren.rtn.ms.gateway.dto.LoginRequest;
import ru.brivaren.rtn.ms.gateway.dto.MellophoneLoginRequest;
import ru.brivaren.rtn.ms.gateway.security.JwtTokenProvider;
import ru.brivaren.rtn.ms.gateway.service.UuidService;

@RestController
@RequestMapping(AuthController.API_PATH)
@RequiredArgsConstructor
public class AuthController {

    public static final String API_PATH = "/api/auth";
    public static final String SIGN_IN_PATH = "/signIn";
    public static final String MELLOPHONE_SIGN_IN_PATH = "/mellophoneSignIn";
    public static final String LOGOUT_PATH = "/logout";
    public static final String AUTHENTICATION_GIF_PATH = "/authenticationGif";

    public static final String OPEN_DATA_PATH_WITHOUT_AUTHENTICATION = "/api/iasbp/opendata/**";
    public static final String OPEN_DATA_PATH_WITHOUT_AUTHENTICATION_FOR_CYMBALS = "/api/iasbp/demo/cymbals/**";
    public static final String LYRA_PATH = "/lyra/**";

    private final AuthenticationManager authenticationManager;
    private final JwtTokenProvider jwtTokenProvider;
    private final MellophoneClient mellophoneClient;
    private final UuidService uuidService;

    /**
     * The casts assume the provider returns a MellophoneAuthentication whose principal is
     * MellophoneUserDetails. A failed login throws from authenticate, so no token is issued.
     */
    @PostMapping(SIGN_IN_PATH)
    public JwtAuthenticationResponse signIn(@Valid @RequestBody LoginRequest loginRequest) throws IOException {
        // A new random UUID serves as the session id for this login, and the token uses whatever
        // session id the returned authentication reports.
        MellophoneAuthentication authentication =
                (MellophoneAuthentication) authenticationManager.authenticate(
                        new MellophoneAuthentication(loginRequest.getUsername(),
                                                     loginRequest.getPassword(),
                                                     uuidService.randomUuid().toString()));
        SecurityContextHolder.getContext().setAuthentication(authentication);
        MellophoneUserDetails userDetails = (MellophoneUserDetails) authentication.getPrincipal();

        String jwt = jwtTokenProvider.generateToken(userDetails.getSid(), userDetails.getUsername(), userDetails.getEmployee(), authentication.getSessionId());
        return new JwtAuthenticationResponse(jwt);
    }

    @PostMapping(MELLOPHONE_SIGN_IN_PATH)
    public JwtAuthenticationResponse mellophoneSignIn(@Valid @RequestBody MellophoneLoginRequest mellophoneLoginRequest) throws IOException {
        // Username and password are null here, so the provider has only the session id the client
        // already established with Mellophone to resolve the user.
        MellophoneAuthentication authentication =
                (MellophoneAuthentication) authenticationManager.authenticate(
                        new MellophoneAuthentication(null,
                                                     null,
                                                     mellophoneLoginRequest.getMellophoneSessionId()));
        SecurityContextHolder.getContext().setAuthentication(authentication);
        MellophoneUserDetails userDetails = (MellophoneUserDetails) authentication.getPrincipal();

        String jwt = jwtTokenProvider.generateToken(userDetails.getSid(), userDetails.getUsername(), userDetails.getEmployee(), authentication.getSessionId());
        return new JwtAuthenticationResponse(jwt);
    }

    @PostMapping(LOGOUT_PATH)
    public void logout(@AuthenticationPrincipal MellophoneUserDetails mellophoneUserDetails) {
        // The principal is null when the request carries no authenticated MellophoneUserDetails,
        // since this path is open; in that case nothing is sent to Mellophone.
        if (mellophoneUserDetails != null) {
            mellophoneClient.logout(mellophoneUserDetails.getMellophoneSessionId());
        }
    }

    @GetMapping(AUTHENTICATION_GIF_PATH)
    public AuthenticationGifResponse getAuthenticationGifUrl(@AuthenticationPrincipal MellophoneUserDetails mellophoneUserDetails) {
        String mellophoneSessionId;
        // A signed-in user gets the GIF URL for their existing Mellophone session, while an
        // anonymous caller gets one for a newly generated UUID.
        if (mellophoneUserDetails != null) {
            mellophoneSessionId = mellophoneUserDetails.getMellophoneSessionId();
        } else {
            mellophoneSessionId = uuidService.randomUuid().toString();
        }
        return new AuthenticationGifResponse(mellophoneClient.getAuthenticationGifUrl(mellophoneSessionId));
    }

}
