package com.ixviza.h5game.exception;

/**
 * A share item was tapped while no OnShareItemClickListener is set.
 */
public class OnShareItemClickListenerException extends Exception {

    public OnShareItemClickListenerException(String message) {
        super(message);
    }
}
