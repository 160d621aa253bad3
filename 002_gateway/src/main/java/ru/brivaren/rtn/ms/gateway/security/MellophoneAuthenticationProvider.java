/*
 * Authenticates a MellophoneAuthentication in two steps. First it obtains the Mellophone user,
 * either from an existing session when no user name is given or by logging in with the user name
 * and password and then reading the user from the session. Second it looks up the employee by that
 * user's sid through IasbpClient and parses the JSON reply. The result is a new authenticated
 * token whose principal is MellophoneUserDetails, holding the sid, user name, session id and
 * mapped Employee. Client failures in the first step become BadCredentialsException. A JSON read
 * failure in the second step becomes a RuntimeException.
 */
package ru.brivaren.rtn.ms.gateway.security;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.brivaren.rtn.ms.config.iasbp.stub.NsiStub.IasbpEmployeeDto;
import ru.brivaren.rtn.ms.config.mellophone.stub.MellophoneStub.MellophoneUserDto;
import ru.brivaren.rtn.ms.gateway.client.IasbpClient;
import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeBySidRequest;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneAuthentication;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;
import ru.brivaren.rtn.ms.gateway.mapper.EmployeeMapper;

@Component
@RequiredArgsConstructor
public class MellophoneAuthenticationProvider implements AuthenticationProvider {
    /**
     * Sent as the originator of the employee lookup request.
     */
    @Value("${spring.application.name}")
    private String applicationName;

    private final MellophoneClient mellophoneClient;

    private final IasbpClient iasbpClient;

    private final ObjectMapper objectMapper;

    private final EmployeeMapper employeeMapper;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {

        // The cast relies on supports, which admits only MellophoneAuthentication itself and not
        // its subclasses.
        MellophoneAuthentication mellophoneAuthentication = (MellophoneAuthentication) authentication;
        String mellophoneSessionId = mellophoneAuthentication.getSessionId();
        // Both are final and assigned exactly once in whichever branch runs; the catch always
        // throws, so both are assigned when the code below runs.
        final MellophoneUserDto mellophoneUserDto;
        final String username;
        try {
            // No user name: the session is expected to be already authenticated in Mellophone
            if (StringUtils.isEmpty(authentication.getName())) {
                mellophoneUserDto = mellophoneClient.getUser(mellophoneSessionId);
                username = mellophoneUserDto.getLogin();
            } else {
                username = authentication.getName();
                // A null password throws here, and the catch below turns that into
                // BadCredentialsException.
                String password = authentication.getCredentials().toString();
                mellophoneClient.login(username, password, mellophoneSessionId);
                // Both branches read the user from the session id, so the sid used below always
                // comes from Mellophone rather than from the input.
                mellophoneUserDto = mellophoneClient.getUser(mellophoneSessionId);
            }
        } catch (Exception e) {
            // Every exception from either branch becomes BadCredentialsException; the message
            // names the session id when there was no user name, otherwise the user name.
            if (StringUtils.isEmpty(authentication.getName())) {
                throw new BadCredentialsException("Authentication failed for sesid " + mellophoneSessionId);
            } else {
                throw new BadCredentialsException("Authentication failed for user " + authentication.getName());
            }
        }

        // The employee is looked up by the sid that Mellophone returned, not by the login name.
        IasbpEmployeeBySidRequest request = IasbpEmployeeBySidRequest.builder().originator(applicationName).sid(mellophoneUserDto.getSid()).build();
        try {
            String employeeStr = iasbpClient.getEmployeeBySid(request);
            // The reply is a JSON array; TypeReference keeps the element type, so Jackson builds
            // IasbpEmployeeDto objects rather than maps.
            LinkedList<IasbpEmployeeDto> employeeList = objectMapper.readValue(employeeStr, new TypeReference<LinkedList<IasbpEmployeeDto>>() {
            });
            // Only the first employee is used; an empty array makes getFirst throw
            // NoSuchElementException, which this method does not catch.
            IasbpEmployeeDto employeeDto = employeeList.getFirst();

            // Credentials are null in the result, so the password is not carried past this point;
            // the single ROLE_USER authority makes the token authenticated.
            return new MellophoneAuthentication(
                    new MellophoneUserDetails(mellophoneUserDto.getSid(),
                            username,
                            mellophoneSessionId,
                            employeeMapper.fromExternalDto(employeeDto)),
                    null,
                    mellophoneAuthentication.getSessionId(),
                    Arrays.asList(new SimpleGrantedAuthority("ROLE_USER")));
        } catch (IOException e) {
            // A read failure of the employee JSON is rethrown unchecked, so it surfaces as a
            // general error rather than as an authentication failure.
            throw new RuntimeException(e);
        }

    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Exact class match, so subclasses of MellophoneAuthentication are not handled by this
        // provider.
        return MellophoneAuthentication.class.equals(authentication);
    }
}
