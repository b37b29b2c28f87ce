/*
 * Stores mixed \r\n and \n text through TextFile and checks the bytes are exactly that text in
 * UTF-8, then reads it back with TextFile(file, true) and expects getLines to split on both
 * endings with none left in the lines.
 */
package com.norsanor.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextFileTest {

  @Test
  void storeAndLoadAsUtf8(@TempDir File dir) throws Exception {
    File file = new File(dir, "a.cfg");
    TextFile out = new TextFile(file);
    out.setContent("main-class=Größe\r\n# Ω\nwait=true");
    out.store();
    assertEquals("main-class=Größe\r\n# Ω\nwait=true", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

    TextFile in = new TextFile(file, true);
    assertArrayEquals(new String[] {"main-class=Größe", "# Ω", "wait=true"}, in.getLines());
  }
}
