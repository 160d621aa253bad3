/*
 * Returns a new random (version 4) UUID on each call, through an injectable bean.
 */
package ru.brivaren.rtn.ms.gateway.service;

import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class UuidService {

    public UUID randomUuid() {
        return UUID.randomUUID();
    }

}
