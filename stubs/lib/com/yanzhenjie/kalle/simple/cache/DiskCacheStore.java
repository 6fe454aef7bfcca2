/*
 * Ignores the directory; this store keeps nothing.
 */
package com.yanzhenjie.kalle.simple.cache;

/**
 * Part of the Kalle stand-in (see Kalle): where cached answers would go. The app only posts, and
 * posts are not cached, so nothing is written there.
 */
public class DiskCacheStore {
    private DiskCacheStore() {
    }

    public static Builder newBuilder(String directory) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public DiskCacheStore build() {
            return new DiskCacheStore();
        }
    }
}
