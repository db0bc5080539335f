/*
 * Holds a status code and its body text; isSuccessful accepts only 2xx, so 204 passes and 304 does
 * not.
 */
package com.ucweb.union.net;

/**
 * A response: status code and body text.
 */
public final class HttpResponse {
    public final int code;
    public final Body body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = new Body(body);
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public static final class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        /**
         * Returns the same stored text on every call.
         */
        public String readString() {
            return text;
        }
    }
}
