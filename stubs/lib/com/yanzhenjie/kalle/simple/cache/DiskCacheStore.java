package com.yanzhenjie.kalle.simple.cache;

/**
 * Part of the Kalle stand-in (see Kalle): where cached answers would go. The app only posts, and
 * posts are not cached, so nothing is written there.
 */
public class DiskCacheStore {
    private final String directory;

    private DiskCacheStore(String directory) {
        this.directory = directory;
    }

    public static Builder newBuilder(String directory) {
        return new Builder(directory);
    }

    public static final class Builder {
        private final String directory;

        private Builder(String directory) {
            this.directory = directory;
        }

        public DiskCacheStore build() {
            return new DiskCacheStore(directory);
        }
    }
}
