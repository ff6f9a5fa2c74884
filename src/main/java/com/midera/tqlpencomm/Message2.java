/*
 * Holds one text message, set once and passed to listener failure callbacks.
 */
package com.midera.tqlpencomm;

public class Message2 {

    private String message;

    public Message2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
