/*
 * Has no start, end or error hooks.
 */
package com.yanzhenjie.kalle.simple;

/**
 * Part of the Kalle stand-in (see Kalle): receives the converted answer on the main thread.
 */
public abstract class SimpleCallback<S> {
    public abstract void onResponse(SimpleResponse<S, String> response);
}
