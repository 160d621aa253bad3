/*
 * Mimics a single-session login service on top of NsiStub's employee list. login checks the id and
 * password against that list and on success stores the caller's session id and a user DTO in
 * shared fields. logout and isauthenticated act only when given that same session id, clearing or
 * returning the user, and answer 406 otherwise. A separate endpoint serves a GIF from the
 * classpath.
 */
package ru.brivaren.rtn.ms.config.mellophone.stub;

import java.io.IOException;
import java.io.InputStream;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.brivaren.rtn.ms.config.iasbp.stub.NsiStub;

@RestController
@RequestMapping("/mellophone")
public class MellophoneStub {

    /**
     * Only one session exists across all callers; volatile makes a login or logout from one
     * request thread visible to the next.
     */
    private volatile String sessionId;
    private volatile MellophoneUserDto user;

    @GetMapping(path = "/login")
    public ResponseEntity<?> login(
            @RequestParam("login") String login,
            @RequestParam("pwd") String password,
            @RequestParam("sesid") String sessionId
    ) {
        // every stub user logs in with the same password
        for (NsiStub.IasbpEmployeeDto e : NsiStub.EMPLOYEES) {
            if (e.getId().equals(login) && "master".equals(password)) {
                // A new successful login overwrites any earlier session, so the previous session
                // id then gets 406.
                this.sessionId = sessionId;
                this.user = new MellophoneUserDto()
                        .setLogin(e.getId())
                        .setSid(e.getSid());
                return new ResponseEntity<>(HttpStatus.OK);
            }
        }
        return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
    }

    @GetMapping(path = "/logout")
    public ResponseEntity<?> logout(@RequestParam("sesid") String sessionId) {
        // While no one is logged in the stored id is null, so equals is false and the caller gets
        // 406.
        if (sessionId.equals(this.sessionId)) {
            this.sessionId = null;
            this.user = null;
            return new ResponseEntity<>(HttpStatus.OK);
        }
        return new ResponseEntity<>("Incorrect session id!", HttpStatus.NOT_ACCEPTABLE);
    }

    @GetMapping(path = "/isauthenticated")
    public ResponseEntity<?> isAuthenticated(@RequestParam("sesid") String sessionId) {
        if (sessionId.equals(this.sessionId)) {
            // Serialized with login and sid; unlike the NSI DTO, the sid is not hidden here.
            return new ResponseEntity<>(user, HttpStatus.OK);
        }
        return new ResponseEntity<>("Incorrect session id!", HttpStatus.NOT_ACCEPTABLE);
    }

    @GetMapping(path = "/authentication.gif", produces = MediaType.IMAGE_GIF_VALUE)
    public @ResponseBody byte[] getAuthenticationGif() throws IOException {
        // The resource is read afresh on each request; try-with-resources closes the stream
        // afterward.
        try (InputStream in = getClass().getResourceAsStream("/authentication.gif")) {
            return StreamUtils.copyToByteArray(in);
        }
    }

    @Data
    @Accessors(chain = true)
    public static class MellophoneUserDto {
        private String login;
        private String sid;
    }
}
