/*
 * Starts the Spring Boot application that GatewayTest runs on a random port to answer the
 * gateway's Mellophone and iasbp calls.
 */
package ru.brivaren.rtn.ms.config;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ConfigApplication {

    public static void main(String[] args) {
        SpringApplication.run(ConfigApplication.class, args);
    }

}
