/*
 * Unchecked exception that pairs a message with the underlying cause, so callers need not declare
 * it.
 */
package ru.brivaren.rtn.ms.gateway.exception;

/**
 * Ошибка в обработке JWT
 */
public class JwtProcessingException extends RuntimeException{
    public JwtProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
