package com.net.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main API signs each reply: 32 lowercase md5 hex characters, then the JSON they cover. */
@RunWith(RobolectricTestRunner.class)
public class HashUtilsTest {

    @Test
    public void signedReplyIsValidAndTamperedOneIsNot() {
        String json = "{\"error\":0,\"msg\":\"\",\"data\":[]}";
        String signed = HashUtils.md5Hex(json.getBytes()) + json;
        assertFalse(HashUtils.isChecksumInvalid(signed));
        assertTrue(HashUtils.isChecksumInvalid(signed.replace("[]", "[1]")));
        assertTrue(HashUtils.isChecksumInvalid("short"));
    }

    /** The server signs the UTF-8 bytes, as Android's default charset gives them to the app. */
    @Test
    public void signedReplyWithTextBeyondAsciiIsValid() {
        String json = "{\"error\":0,\"msg\":\"\",\"data\":{\"content\":\"\u597d\u770b \u00e9\"}}";
        String signed = HashUtils.md5Hex(json.getBytes(StandardCharsets.UTF_8)) + json;
        assertFalse(HashUtils.isChecksumInvalid(signed));
    }
}
