/*
 * Binds the security.* configuration. It holds a list of Ant-style paths to open without
 * authentication, defaulting to an empty list so the loop in WebSecurityConfiguration has nothing
 * to iterate when the property is unset. It also holds a nested jwt block with a secret.
 */
package ru.brivaren.rtn.ms.gateway.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("security")
public class WebSecurityProperties {

    private List<String> permittedPaths = new ArrayList<>();

    private JwtProperties jwt;

    public void setPermittedPaths(List<String> permittedPaths) {
        this.permittedPaths = permittedPaths;
    }

    public void setJwt(JwtProperties jwt) {
        this.jwt = jwt;
    }

    public List<String> getPermittedPaths() {
        return permittedPaths;
    }

    public JwtProperties getJwt() {
        return jwt;
    }

    public static class JwtProperties {
        private String secret;

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }
    }

}
