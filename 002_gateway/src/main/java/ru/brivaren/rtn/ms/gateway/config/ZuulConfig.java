/*
 * Registers a single UsernameZuulFilter instance as a Spring bean, built through its no-argument
 * constructor, so it can be injected or found by type.
 */
package ru.brivaren.rtn.ms.gateway.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.brivaren.rtn.ms.gateway.security.UsernameZuulFilter;

@Configuration
public class ZuulConfig {

    @Bean
    public UsernameZuulFilter usernameZuulFilter() {
        return new UsernameZuulFilter();
    }

}
