/*
 * An immutable request built in steps: the Builder collects the method, URL and body, and build
 * copies those three references into final fields.
 */
package com.ucweb.union.net;

/**
 * An immutable request: method, URL and body.
 */
public final class HttpRequest {
    public final String method;
    public final String url;
    public final HttpBody body;

    private HttpRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        body = builder.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * GET with no body by default; url has no default and build does not check it, so it can
         * be null.
         */
        private String method = "GET";
        private String url;
        private HttpBody body;

        public Builder method(String method, HttpBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
