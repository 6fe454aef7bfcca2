/*
 * Succeeds exactly when the failure value is null.
 */
package com.yanzhenjie.kalle.simple;

/**
 * Part of the Kalle stand-in (see Kalle): an answer that either succeeded or failed.
 */
public final class SimpleResponse<S, F> {
    private final S succeed;
    private final F failed;

    public SimpleResponse(S succeed, F failed) {
        this.succeed = succeed;
        this.failed = failed;
    }

    public boolean isSucceed() {
        return failed == null;
    }

    public S succeed() {
        return succeed;
    }

    public F failed() {
        return failed;
    }
}
