package com.brivovia.apmsdk.iface;

/**
 * 自定义的exception
 *
 */
public class SDKError extends Exception {

    /**
     * Fixed serial id; changing it breaks deserialization of instances serialized with the current
     * value.
     */
    private static final long serialVersionUID = 5356015896608173582L;
    /**
     * Stays -1 unless the (String, int) constructor is used, so callers cannot tell "no code
     * given" from an explicit -1.
     */
    private int code = -1;

    /**
     * Create a new SDKError.
     */
    public SDKError() {
        super();
    }

    /**
     * Constructs a new {@code SDKError} instance with the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public SDKError(String detailMessage) {
        super(detailMessage);
    }

    public SDKError(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * Constructs a new {@code SDKError} instance with the
     * specified cause and a detail message of
     * {@code (cause==null ? null : cause.toString())} (which
     * typically contains the class and detail message of {@code cause}).
     *
     * @param cause the cause of this exception or null.
     */
    public SDKError(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new {@code SDKError} instance with the
     * specified detail message and cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param cause the cause of this exception or null.
     */
    public SDKError(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }


    /**
     * Returns -1 for every constructor except SDKError(String, int).
     */
    public int getCode() {
        return this.code;
    }

}
