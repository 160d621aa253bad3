/*
 * Binds the mellophone.* settings (url and session check interval) through the Lombok getters and
 * setters.
 */
package ru.brivaren.rtn.ms.gateway.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties("mellophone")
public class MellophoneProperties {

    /**
     * GatewayTest sets this to the local server's /mellophone path.
     */
    private String url;

    private Long sessionCheckIntervalInMs;

}
