package com.norsanor.ibo.security.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import com.norsanor.ibo.security.SecurityProvider;

/**
 * Default security provider: a reversible encoding of the user names and passwords written as
 * <code>encrypted-username</code>/<code>encrypted-password</code> in the configuration. The UTF-8
 * bytes of the text are combined (XOR) with a fixed key and written in Base64;
 * <code>decode(encode(s))</code> gives <code>s</code> back. This hides a value from plain view;
 * it is no protection against anyone who has this class.
 */
public class BasicSecurityProvider implements SecurityProvider {

    private static final byte[] KEY = "norsanor.ibo.security".getBytes(StandardCharsets.US_ASCII);

    public BasicSecurityProvider() {
    }

    public String encode(String s) {
        if (s == null)
            return null;
        return Base64.getEncoder().encodeToString(mask(s.getBytes(StandardCharsets.UTF_8)));
    }

    public String decode(String s) {
        if (s == null)
            return null;
        return new String(mask(Base64.getDecoder().decode(s.trim())), StandardCharsets.UTF_8);
    }

    /**
     * No properties are used.
     */
    public void init(Properties props) {
    }

    private static byte[] mask(byte[] b) {
        for (int i = 0; i < b.length; i++)
            b[i] ^= KEY[i % KEY.length];
        return b;
    }
}
