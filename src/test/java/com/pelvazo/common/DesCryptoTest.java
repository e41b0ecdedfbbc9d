package com.pelvazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The obfuscation of the user name kept in the preferences. */
public class DesCryptoTest {

    @Test
    public void storedNameIsHiddenAndComesBack() {
        String stored = DesCrypto.encryptString("ann@example.org");
        assertFalse(stored.contains("ann"));
        assertEquals("ann@example.org", DesCrypto.decryptString(stored));
    }

    @Test
    public void textThatWasNeverEncryptedIsGivenBackAsItIs() {
        // A value saved before encryption was introduced is not base 64 and is returned unchanged.
        assertEquals("plain name!", DesCrypto.decryptString("plain name!"));
    }
}
