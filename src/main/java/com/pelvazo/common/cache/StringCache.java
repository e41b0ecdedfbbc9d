/*
 * A cache of String values under String keys, built on WrapperCache. Each string is wrapped in a
 * StringWrapper when stored and unwrapped when read, and the wrapper estimates its memory from the
 * character count.
 */
package com.pelvazo.common.cache;

/**
 * Provides an object cache for strings using the WrapperCache mechanism
 *
 */
public class StringCache extends WrapperCache<String, String, StringCache.StringWrapper> {
    public static final int DEF_MAX_REFERENCES = 500;
    /**
     * 10 * 1024 gives a default limit of 10240 bytes.
     */
    public static final int DEF_MAX_SIZE = 10 * 1024;

    private final WrapperCache.WrapperFactory<String, StringWrapper> mFactory = new WrapperCache.WrapperFactory<String, StringCache.StringWrapper>() {
        @Override
        public StringWrapper createWrapper(String value) {
            return (new StringWrapper(value));
        }

        @Override
        public String getValue(StringWrapper ref) {
            return (ref.mString);
        }
    };

    public StringCache(int hardCacheSize,
            int maxSize) {
        super(hardCacheSize, maxSize);
    }
    public StringCache() {
        this(DEF_MAX_REFERENCES, DEF_MAX_SIZE);
    }

    @Override
    protected WrapperFactory<String, StringWrapper> getWrapperFactory() {
        return (mFactory);
    }

    /**
     * A utility class that carries a single simple string reference
     *
     */
    static public class StringWrapper implements HardCache.SizeProvider {
        public final String mString;

        public StringWrapper(String string) {
            mString = string;
        }

        @Override
        public int estimateSize() {
            // Counts two bytes per Java char, so "hello" gives 10; null gives 0.
            return ((mString == null) ? (0) : (2 * mString.length()));
        }
    }

}
