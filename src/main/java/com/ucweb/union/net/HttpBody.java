package com.ucweb.union.net;

/**
 * A request body of fixed bytes: the first byteCount bytes of content.
 */
public final class HttpBody {
    public final ContentType contentType;
    public final int byteCount;
    public final byte[] content;

    /**
     * Bytes in content past byteCount are not part of the body.
     */
    public HttpBody(ContentType contentType, int byteCount, byte[] content) {
        this.contentType = contentType;
        this.byteCount = byteCount;
        this.content = content;
    }
}
