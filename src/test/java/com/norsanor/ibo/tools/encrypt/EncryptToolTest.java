/*
 * Runs EncryptTool.main with System.out captured and checks the output for encoding, help and a
 * missing parameter.
 */
package com.norsanor.ibo.tools.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.norsanor.ibo.security.impl.BasicSecurityProvider;

class EncryptToolTest {

    /**
     * System.out is restored in finally even when main throws; the output is trimmed, so trailing
     * line breaks do not matter.
     */
    private static String run(String... args) {
        PrintStream orig = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            EncryptTool.main(args);
        } finally {
            System.setOut(orig);
        }
        return out.toString().trim();
    }

    @Test
    void encodedTextDecodesToTheSecret() {
        String out = run("-text", "secret");
        assertTrue(out.startsWith("Encoded Text: "));
        String encoded = out.substring("Encoded Text: ".length());
        // The printed text must decode back to the input through BasicSecurityProvider.
        assertEquals("secret", new BasicSecurityProvider().decode(encoded));
    }

    @Test
    void helpComesFromTheBundle() {
        String out = run("-h");
        assertTrue(out.startsWith("Usage: java com.norsanor.ibo.tools.encrypt.EncryptTool"));
        assertTrue(out.contains("-text <text>"));
    }

    @Test
    void missingTextIsReported() {
        assertEquals("Parameter -text is missing", run());
    }
}
