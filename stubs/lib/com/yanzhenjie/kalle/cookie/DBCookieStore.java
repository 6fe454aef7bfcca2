/*
 * newBuilder ignores the context; cookies live only in a java.net.CookieManager with its default
 * policy.
 */
package com.yanzhenjie.kalle.cookie;

import android.content.Context;

import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Part of the Kalle stand-in (see Kalle): keeps the cookies the server sets, for as long as the
 * app runs, and hands them back on the next request to the same host.
 */
public class DBCookieStore {
    private final CookieManager manager = new CookieManager();

    private DBCookieStore() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public Map<String, List<String>> get(URI uri) throws java.io.IOException {
        return manager.get(uri, Map.of());
    }

    public void add(URI uri, Map<String, List<String>> responseHeaders) throws java.io.IOException {
        manager.put(uri, responseHeaders);
    }

    public static final class Builder {
        public DBCookieStore build() {
            return new DBCookieStore();
        }
    }
}
