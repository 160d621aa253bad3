/*
 * Registers one default-configured RestTemplate bean, which MellophoneClient receives through its
 * generated constructor.
 */
package ru.brivaren.rtn.ms.gateway.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestClientConfig {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

}
