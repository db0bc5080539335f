package com.brivovia.payment.sdk;

/**
 * A result from the payment core: status 1 is success, type names the event (101 a payment).
 */
public class Response {

    private final int type;
    private final int status;
    private final String message;

    /**
     * Immutable: all three fields are final and set only here.
     */
    public Response(int type, int status, String message) {
        this.type = type;
        this.status = status;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
