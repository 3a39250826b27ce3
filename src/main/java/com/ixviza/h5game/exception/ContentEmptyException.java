package com.ixviza.h5game.exception;

/**
 * The server's answer, or a part of it that must be there, is empty.
 */
public class ContentEmptyException extends Exception {

    public ContentEmptyException(String message) {
        super(message);
    }
}
