/*
 * Tests BinaryCache and StringCache directly: lifetimes, entries evicted from the size-limited
 * hard tier, prefix clearing on the shared GlobalCache.BINARY_CACHE, and the refusal of negative
 * lifetimes.
 */
package com.pelvazo.common.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules of the in-memory caches that API responses and strings are kept in. */
public class GlobalCacheTest {

    @Test
    public void hitsUntilTheLifetimeEnds() throws Exception {
        BinaryCache cache = new BinaryCache();
        // A 50 ms lifetime, which the 80 ms sleep below outlasts; INVALID_TTL keeps the second
        // entry alive past the same sleep.
        cache.put("api/songbox?u=1", new byte[] { 1, 2, 3 }, 50L);
        cache.put("api/forever", new byte[] { 9 }, AbstractCache.INVALID_TTL);

        assertArrayEquals(new byte[] { 1, 2, 3 }, cache.get("api/songbox?u=1"));
        assertNull(cache.get("api/other"));

        Thread.sleep(80);
        assertNull(cache.get("api/songbox?u=1"));
        assertArrayEquals(new byte[] { 9 }, cache.get("api/forever"));
    }

    @Test
    public void entriesPushedOutOfTheHardTierAreStillFound() {
        // Two entries at most, 10 bytes at most (5 chars) in the hard tier.
        StringCache cache = new StringCache(2, 10);
        // "a" is still found after "c" pushes it past the hard tier's limits.
        cache.put("a", "one", 0L);
        cache.put("b", "two", 0L);
        cache.put("c", "three", 0L);
        assertEquals("one", cache.get("a"));
        assertEquals("three", cache.get("c"));
    }

    @Test
    public void clearByPrefixDropsOnlyThatGroup() {
        // This is the shared singleton, so the final clear() empties it for the other tests.
        BinaryCache cache = GlobalCache.BINARY_CACHE;
        cache.put("UserInfo|x", new byte[] { 1 }, 0L);
        cache.put("Songbox|y", new byte[] { 2 }, 0L);
        cache.clear("UserInfo|");
        assertNull(cache.get("UserInfo|x"));
        assertArrayEquals(new byte[] { 2 }, cache.get("Songbox|y"));
        cache.clear();
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeLifetimeIsRefused() {
        // A lifetime of -5 ms is refused with IllegalArgumentException as soon as put is called.
        new StringCache().put("k", "v", -5L);
    }
}
