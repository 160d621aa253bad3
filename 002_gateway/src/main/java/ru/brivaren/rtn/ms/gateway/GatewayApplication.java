/*
 * Boots the gateway with Zuul proxying and Feign clients turned on. It also binds the security and
 * Mellophone settings into beans from configuration properties.
 */
package ru.brivaren.rtn.ms.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.openfeign.EnableFeignClients;

import ru.brivaren.rtn.ms.gateway.config.MellophoneProperties;
import ru.brivaren.rtn.ms.gateway.config.WebSecurityProperties;

@SpringBootApplication
@EnableZuulProxy
@EnableFeignClients
@EnableConfigurationProperties({WebSecurityProperties.class, MellophoneProperties.class})
public class GatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(GatewayApplication.class, args);
    }

}
