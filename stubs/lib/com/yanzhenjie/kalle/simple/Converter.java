/*
 * Turns a status code and body into a response.
 */
package com.yanzhenjie.kalle.simple;

/**
 * Part of the Kalle stand-in (see Kalle): turns an HTTP answer into a success or a failure.
 */
public interface Converter {
    SimpleResponse<String, String> convert(int code, String body) throws Exception;
}
