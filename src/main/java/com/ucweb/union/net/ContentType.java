/*
 * Parses a Content-Type header into its raw text and an optional charset; only the media type's
 * shape is checked.
 */
package com.ucweb.union.net;

/**
 * A Content-Type header value such as "application/json; charset=utf-8".
 */
public final class ContentType {
    private final String value;
    public final String charset;

    private ContentType(String value, String charset) {
        this.value = value;
        this.charset = charset;
    }

    /**
     * Returns null when the value has no "type/subtype" part.
     */
    public static ContentType parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(";");
        String mediaType = parts[0].trim();
        int slash = mediaType.indexOf('/');
        // Rejects a missing slash and a slash at either end, e.g. "/json" or "text/"; a null value
        // was already turned away above.
        if (slash <= 0 || slash == mediaType.length() - 1) {
            return null;
        }
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            // Limit 2 keeps any further '=' inside the value, a part with no '=' is skipped, and a
            // later charset overrides an earlier one; "application/json; charset=utf-8" yields
            // "utf-8".
            String[] param = parts[i].split("=", 2);
            if (param.length == 2 && param[0].trim().equalsIgnoreCase("charset")) {
                // Quotes are kept: charset="utf-8" gives the string with its quote marks.
                charset = param[1].trim();
            }
        }
        return new ContentType(value, charset);
    }

    @Override
    public String toString() {
        return value;
    }
}
