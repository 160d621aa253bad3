/*
 * Returns the system clock's current instant through a bean that tests can spy on.
 */
package ru.brivaren.rtn.ms.gateway.service;

import java.time.Instant;

import org.springframework.stereotype.Service;

@Service
public class TimeService {

    public Instant currentInstant() {
        return Instant.now();
    }

}
