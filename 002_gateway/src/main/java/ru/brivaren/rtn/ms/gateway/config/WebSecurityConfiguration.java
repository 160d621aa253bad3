/*
 * Sets up stateless Spring Security for the gateway, with authentication delegated to the
 * Mellophone provider. A fixed set of auth and open-data paths, plus any configured paths, is open
 * to everyone, and every other request needs an authenticated principal. No HTTP session is
 * created, so JwtAuthenticationFilter, placed before the username/password filter, has to supply
 * the authentication on each request. Unauthenticated requests to protected paths get a bare 401.
 */
package ru.brivaren.rtn.ms.gateway.config;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.BeanIds;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import ru.brivaren.rtn.ms.gateway.controller.AuthController;
import ru.brivaren.rtn.ms.gateway.security.JwtAuthenticationFilter;
import ru.brivaren.rtn.ms.gateway.security.MellophoneAuthenticationProvider;

@Configuration
@RequiredArgsConstructor
@EnableWebSecurity
public class WebSecurityConfiguration extends WebSecurityConfigurerAdapter {

    private final JwtAuthenticationFilter jwtAuthenticationFilter;
    private final MellophoneAuthenticationProvider mellophoneAuthenticationProvider;
    private final WebSecurityProperties webSecurityProperties;

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        auth.authenticationProvider(mellophoneAuthenticationProvider);
    }

    /**
     * Exposing the manager as a named bean lets AuthController inject it and call authenticate
     * directly from its sign-in endpoints.
     */
    @Bean(BeanIds.AUTHENTICATION_MANAGER)
    @Override
    protected AuthenticationManager authenticationManager() throws Exception {
        return super.authenticationManager();
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // The open paths must be registered before the anyRequest rule below, because Spring
        // Security refuses matchers added after anyRequest at startup. The constants come from
        // AuthController so the routes and their rules stay in step.
        http.csrf().disable()
            .authorizeRequests()
            .antMatchers(AuthController.API_PATH + AuthController.SIGN_IN_PATH,
                         AuthController.API_PATH + AuthController.AUTHENTICATION_GIF_PATH,
                         AuthController.API_PATH + AuthController.MELLOPHONE_SIGN_IN_PATH,
                         AuthController.API_PATH + AuthController.LOGOUT_PATH,
                         AuthController.OPEN_DATA_PATH_WITHOUT_AUTHENTICATION,
                         AuthController.OPEN_DATA_PATH_WITHOUT_AUTHENTICATION_FOR_CYMBALS,
                         AuthController.LYRA_PATH).permitAll();

        // Extra open paths come from the security.permitted-paths property; an empty list simply
        // adds nothing.
        for (String permittedPath : webSecurityProperties.getPermittedPaths()) {
            http.authorizeRequests().antMatchers(permittedPath).permitAll();
        }

        // HttpStatusEntryPoint answers a missing authentication with status 401 only, with no
        // redirect or login page.
        http.authorizeRequests()
            .anyRequest().authenticated()
            .and()
            .exceptionHandling()
            .authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED));

        http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
        http.addFilterBefore(jwtAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
    }

}
