package com.ixviza.h5game.exception;

/**
 * The server refused the request (ret "1").
 */
public class ServertReturnErrorException extends Exception {

    public ServertReturnErrorException(String message) {
        super(message);
    }
}
