/*
 * Holds a JSON string and encodes it in the given charset.
 */
package com.yanzhenjie.kalle;

import java.nio.charset.Charset;

/**
 * Part of the Kalle stand-in (see Kalle): a JSON request body.
 */
public class JsonBody {
    private final String body;
    private final Charset charset;

    public JsonBody(String body, Charset charset) {
        this.body = body;
        this.charset = charset;
    }

    public String contentType() {
        return "application/json; charset=" + charset.name();
    }

    public byte[] bytes() {
        return body.getBytes(charset);
    }

    @Override
    public String toString() {
        return body;
    }
}
