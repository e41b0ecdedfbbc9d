/*
 * A cache of byte arrays under String keys, built on WrapperCache. The factory wraps each array in
 * a BinaryWrapper before storage and unwraps it on retrieval. The wrapper reports the array length
 * as its size, so the byte limit tracks the real payload.
 */
package com.pelvazo.common.cache;

/**
 * Provides an object cache for binary data using the WrapperCache mechanism
 *
 */
public class BinaryCache extends WrapperCache<String, byte[], BinaryCache.BinaryWrapper> {
    public static final int DEF_MAX_REFERENCES = 500;
    /**
     * 100 * 1024 gives a default limit of 102400 bytes.
     */
    public static final int DEF_MAX_SIZE = 100 * 1024;

    private final WrapperCache.WrapperFactory<byte[], BinaryWrapper> mFactory = new WrapperCache.WrapperFactory<byte[], BinaryCache.BinaryWrapper>() {
        @Override
        public BinaryWrapper createWrapper(byte[] value) {
            return (new BinaryWrapper(value));
        }

        @Override
        public byte[] getValue(BinaryWrapper ref) {
            return (ref.mBytes);
        }
    };

    public BinaryCache(int hardCacheSize,
            int maxSize) {
        super(hardCacheSize, maxSize);
    }
    public BinaryCache() {
        this(DEF_MAX_REFERENCES, DEF_MAX_SIZE);
    }

    @Override
    protected WrapperFactory<byte[], BinaryWrapper> getWrapperFactory() {
        return (mFactory);
    }

    /**
     * A utility class that carries a single byte array reference
     *
     */
    static public class BinaryWrapper implements HardCache.SizeProvider {
        public final byte[] mBytes;

        public BinaryWrapper(byte[] bytes) {
            mBytes = bytes;
        }

        @Override
        public int estimateSize() {
            // The size is the array length in bytes, for example 2048 for a 2048-byte array. A
            // null array counts as 0.
            return ((mBytes != null) ? (mBytes.length) : (0));
        }
    }

}
