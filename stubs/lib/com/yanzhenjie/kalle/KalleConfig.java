/*
 * The builder gathers the cookie store, network check, loggers and converter into the config that
 * every request reads; the cache store is dropped.
 */
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.connect.BroadcastNetwork;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.cookie.DBCookieStore;
import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.cache.DiskCacheStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Kalle stand-in (see Kalle): what every request of the app shares.
 */
public final class KalleConfig {
    private final DBCookieStore cookieStore;
    private final BroadcastNetwork network;
    private final List<LoggerInterceptor> interceptors;
    private final Converter converter;

    private KalleConfig(Builder builder) {
        cookieStore = builder.cookieStore;
        network = builder.network;
        interceptors = builder.interceptors;
        converter = builder.converter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public DBCookieStore getCookieStore() {
        return cookieStore;
    }

    public BroadcastNetwork getNetwork() {
        return network;
    }

    public List<LoggerInterceptor> getInterceptors() {
        return interceptors;
    }

    public Converter getConverter() {
        return converter;
    }

    public static final class Builder {
        private DBCookieStore cookieStore;
        private BroadcastNetwork network;
        private final List<LoggerInterceptor> interceptors = new ArrayList<>();
        private Converter converter;

        public Builder cookieStore(DBCookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        /** Posts are not cached, so the store is not kept. */
        public Builder cacheStore(DiskCacheStore cacheStore) {
            return this;
        }

        public Builder network(BroadcastNetwork network) {
            this.network = network;
            return this;
        }

        public Builder addInterceptor(LoggerInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder converter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public KalleConfig build() {
            return new KalleConfig(this);
        }
    }
}
