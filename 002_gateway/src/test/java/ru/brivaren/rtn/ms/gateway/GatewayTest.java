/*
 * Integration tests that sign in over HTTP with TestRestTemplate and send the returned JWT as a
 * Bearer header. They cover sign-in, logout, the authentication gif URL, path protection and
 * routing. Mellophone sessions are checked directly through the gateway's own MellophoneClient.
 * TimeService is a spy so one test can move the clock past a token's session-check time. The last
 * test drives JwtAuthenticationFilter and UsernameZuulFilter by hand inside a Zuul RequestContext.
 */
package ru.brivaren.rtn.ms.gateway;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.reset;

import com.fasterxml.jackson.databind.JsonNode;
import com.netflix.zuul.context.RequestContext;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.brivaren.rtn.ms.config.ConfigApplication;
import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.security.JwtAuthenticationFilter;
import ru.brivaren.rtn.ms.gateway.security.JwtTokenProvider;
import ru.brivaren.rtn.ms.gateway.security.UsernameZuulFilter;
import ru.brivaren.rtn.ms.gateway.service.TimeService;

/**
 * Runs the gateway against the stand-in program (ConfigApplication), both started in this JVM.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
                properties = "security.permitted-paths=/api/iasbp/rest/nsi/employee_by_sid")
class GatewayTest {

    /**
     * Sid expected for the account most tests sign in with; it is checked both in /currentUser and
     * in routed headers.
     */
    private static final String PETROV_SID = "S-1-5-21-2127521184-1604012920-1887927527-72713";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private MellophoneClient mellophoneClient;
    @Autowired
    private JwtTokenProvider jwtTokenProvider;
    @Autowired
    private JwtAuthenticationFilter jwtAuthenticationFilter;
    @Autowired
    private UsernameZuulFilter usernameZuulFilter;
    /**
     * The spy passes calls through to the real clock until a test stubs currentInstant; Spring
     * resets it after each test by default.
     */
    @SpyBean
    private TimeService timeService;

    /**
     * Runs while the gateway's test context is being built, so its properties are in place before
     * the gateway starts. server.port=0 lets the embedded server pick a free port. Excluding the
     * security auto-configurations means that server answers the gateway's calls without
     * credentials.
     */
    @DynamicPropertySource
    static void stubServers(DynamicPropertyRegistry registry) {
        ConfigurableApplicationContext stubs = new SpringApplicationBuilder(ConfigApplication.class)
                .run("--server.port=0",
                     "--spring.autoconfigure.exclude="
                             + "org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration,"
                             + "org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration,"
                             // Archaius is set up once a JVM: leave it to the gateway, whose Ribbon reads it
                             + "org.springframework.cloud.netflix.archaius.ArchaiusAutoConfiguration");
        // Read after run returns, by which time the embedded server has bound its port.
        String port = stubs.getEnvironment().getProperty("local.server.port");
        // Both the Mellophone client and the iasbp Ribbon route go to the same server: Mellophone
        // under /mellophone, iasbp at the root.
        registry.add("mellophone.url", () -> "http://localhost:" + port + "/mellophone");
        registry.add("iasbp.ribbon.listOfServers", () -> "localhost:" + port);
    }

    /**
     * The body nests employee fields under employee, as UserDto does.
     */
    @Test
    void signInGivesATokenForTheCurrentUser() {
        JsonNode user = rest.exchange("/currentUser", HttpMethod.GET, withToken(signIn("petrov_aa")), JsonNode.class)
                .getBody();

        assertThat(user.get("sid").asText()).isEqualTo(PETROV_SID);
        assertThat(user.get("employee").get("id").asText()).isEqualTo("petrov_aa");
        assertThat(user.get("employee").get("fio").asText()).isEqualTo("Петров Андрей Алексеевич");
        assertThat(user.get("employee").get("showName").asText()).isEqualTo("Петров А.А.");
    }

    @Test
    void mellophoneSignInTakesASessionOpenedAtMellophone() {
        // Opens a session at Mellophone with an id chosen here, then exchanges that id for a
        // gateway token.
        mellophoneClient.login("gorbunkov_ss", "master", "opened-at-mellophone");

        ResponseEntity<JsonNode> signIn = rest.postForEntity("/api/auth/mellophoneSignIn",
                Map.of("mellophoneSessionId", "opened-at-mellophone"), JsonNode.class);
        String token = signIn.getBody().get("accessToken").asText();

        JsonNode user = rest.exchange("/currentUser", HttpMethod.GET, withToken(token), JsonNode.class).getBody();
        assertThat(user.get("employee").get("id").asText()).isEqualTo("gorbunkov_ss");
    }

    @Test
    void signInIsRefusedForWrongOrBlankCredentials() {
        assertThat(rest.postForEntity("/api/auth/signIn",
                Map.of("username", "petrov_aa", "password", "wrong"), String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(rest.postForEntity("/api/auth/signIn",
                Map.of("username", " ", "password", "master"), String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(rest.postForEntity("/api/auth/mellophoneSignIn",
                Map.of("mellophoneSessionId", "unknown"), String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(rest.postForEntity("/api/auth/mellophoneSignIn",
                Map.of("mellophoneSessionId", ""), String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void authenticationGifUsesTheTokensSessionOrANewOne() throws Exception {
        String token = signIn("petrov_aa");
        String sessionId = jwtTokenProvider.getSubjectFromJwt(token).getMellophoneSessionId();

        String withToken = rest.exchange("/api/auth/authenticationGif", HttpMethod.GET, withToken(token),
                JsonNode.class).getBody().get("authGifUrl").asText();
        String withoutToken = rest.getForObject("/api/auth/authenticationGif", JsonNode.class)
                .get("authGifUrl").asText();

        assertThat(withToken).endsWith("/mellophone/authentication.gif?sesid=" + sessionId);
        assertThat(withoutToken).contains("/mellophone/authentication.gif?sesid=").doesNotEndWith(sessionId);
    }

    @Test
    void logoutEndsTheMellophoneSession() throws Exception {
        String token = signIn("petrov_aa");
        String sessionId = jwtTokenProvider.getSubjectFromJwt(token).getMellophoneSessionId();
        assertThat(mellophoneClient.isAuthenticated(sessionId)).isTrue();

        rest.exchange("/api/auth/logout", HttpMethod.POST, withToken(token), Void.class);

        assertThat(mellophoneClient.isAuthenticated(sessionId)).isFalse();
    }

    @Test
    void protectedPathsNeedAValidToken() {
        assertThat(rest.getForEntity("/currentUser", String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(rest.exchange("/currentUser", HttpMethod.GET, withToken("broken.token"), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(rest.postForEntity("/api/iasbp/rest/nsi/employees_by_name",
                Map.of("string_to_search", "Петров"), String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);

        HttpHeaders signInCookies = new HttpHeaders();
        // getOrEmpty keeps the check meaningful even if sign-in sets no cookie; either way,
        // cookies alone must not authenticate.
        signInCookies.addAll(HttpHeaders.COOKIE, rest.postForEntity("/api/auth/signIn",
                Map.of("username", "petrov_aa", "password", "master"), String.class)
                .getHeaders().getOrEmpty(HttpHeaders.SET_COOKIE));
        assertThat(rest.exchange("/currentUser", HttpMethod.GET, new HttpEntity<>(signInCookies), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void configuredPermittedPathIsOpenWithoutToken() {
        ResponseEntity<String> response = rest.postForEntity("/api/iasbp/rest/nsi/employee_by_sid",
                Map.of("originator", "test", "sid", PETROV_SID), String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).contains("\"id\":\"petrov_aa\"");
    }

    @Test
    void mellophoneIsAskedAgainOnlyAfterTheTokensSessionCheckTime() {
        String token = signIn("sidrov_ip");
        // The doReturn form stubs the spy without calling the real method. With the clock a day
        // ahead, the check time has passed and Mellophone is asked, and the session is still open.
        doReturn(Instant.now().plus(1, ChronoUnit.DAYS)).when(timeService).currentInstant();
        assertThat(currentUserStatus(token)).isEqualTo(HttpStatus.OK);

        rest.exchange("/api/auth/logout", HttpMethod.POST, withToken(token), Void.class);
        // After logout, Mellophone reports the session ended, so with the clock still ahead the
        // token is refused.
        assertThat(currentUserStatus(token)).isEqualTo(HttpStatus.UNAUTHORIZED);

        // Back on the real clock the check time is still ahead, so the filter skips Mellophone and
        // the logged-out token is accepted again.
        reset(timeService);
        assertThat(currentUserStatus(token)).isEqualTo(HttpStatus.OK);
    }

    @Test
    void routedRequestCarriesTheSignedInUsersIdentity() throws Exception {
        String token = signIn("petrov_aa");

        ResponseEntity<String> routed = rest.exchange("/api/iasbp/rest/nsi/employees_by_name", HttpMethod.POST,
                new HttpEntity<>(Map.of("string_to_search", "Сидров"), withToken(token).getHeaders()), String.class);
        assertThat(routed.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(routed.getBody()).contains("\"id\":\"sidrov_ip\"").doesNotContain("petrov_aa");

        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/iasbp/anything");
        request.addHeader(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        // Zuul filters read a thread-local RequestContext, so one is installed for this thread and
        // removed in finally.
        RequestContext.testSetCurrentContext(new RequestContext());
        try {
            // The chain lambda runs after the filter has put the authentication into
            // SecurityContextHolder, so UsernameZuulFilter sees it and copies sid and employee id
            // into the Zuul request headers.
            jwtAuthenticationFilter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
                assertThat(usernameZuulFilter.shouldFilter()).isTrue();
                usernameZuulFilter.run();
            });
            assertThat(RequestContext.getCurrentContext().getZuulRequestHeaders())
                    .containsEntry("sid", PETROV_SID)
                    .containsEntry("employeeid", "petrov_aa");
        } finally {
            RequestContext.testSetCurrentContext(null);
            // Both thread-locals are cleared so this thread's state does not reach later tests.
            SecurityContextHolder.clearContext();
        }
    }

    /**
     * Every test account uses the password master; this returns the accessToken field of the
     * sign-in body.
     */
    private String signIn(String username) {
        return rest.postForObject("/api/auth/signIn", Map.of("username", username, "password", "master"),
                JsonNode.class).get("accessToken").asText();
    }

    private HttpStatus currentUserStatus(String token) {
        return rest.exchange("/currentUser", HttpMethod.GET, withToken(token), String.class).getStatusCode();
    }

    /**
     * setBearerAuth writes "Bearer " followed by the token, which is the exact prefix
     * JwtAuthenticationFilter looks for.
     */
    private static HttpEntity<Void> withToken(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return new HttpEntity<>(headers);
    }

}
