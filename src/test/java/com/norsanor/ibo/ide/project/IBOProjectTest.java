/*
 * Round-trips IBOProject through saveAs and load in a temp folder. A search path, class path
 * entries, cached tables with fields and plugin properties are set, saved and read into a new
 * project, and the saved XML is checked for paths relative to the project file. A table type
 * defined outside the project classes has to survive the trip too. A file whose format marker has
 * been rewritten must make load throw IOException.
 */
package com.norsanor.ibo.ide.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsanor.provider.project.FieldMetadata;
import com.norsanor.provider.project.TableMetadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project written to its .iboprj file and read back into a new project.
 */
class IBOProjectTest {

    @TempDir
    File tmp;

    @Test
    void savedProjectLoadsWithTheSameSettings() throws Exception {
        // File.equals compares path strings, so the expected paths start from the canonical temp
        // folder in order to match the loaded ones exactly.
        File dir = new File(tmp.getCanonicalFile(), "demo");
        File classes = new File(dir, "classes");
        File jar = new File(dir, "lib/driver.jar");
        // shared lies beside demo rather than inside it, so its relative form has to climb out
        // with "..".
        File outside = new File(tmp.getCanonicalFile(), "shared");
        IBOProject project = new IBOProject();
        project.setSearchPath(new File[] { classes });
        project.setClassPath(new File[] { jar, outside });
        CachedTable orders = new CachedTable("ORDERS");
        orders.setFields(new FieldMetadata[] { new CachedField("ID"), new CachedField("TOTAL") });
        project.setCachedTables(new TableMetadata[] { orders });
        Properties props = new Properties();
        props.setProperty("last", "ORDERS");
        project.setPluginProperties("import", props);
        // Only the project folder is created; classes, the jar and shared never exist on disk, so
        // saving and loading do not require path entries to exist.
        dir.mkdirs();
        File file = new File(dir, "demo.iboprj");

        project.saveAs(file);
        // saveAs clears the changed flag, just as load leaves a new project unchanged.
        assertFalse(project.isChanged());
        IBOProject loaded = new IBOProject();
        loaded.load(file);

        assertEquals(file, loaded.getProjectFile());
        assertFalse(loaded.isChanged());
        assertArrayEquals(new File[] { classes }, loaded.getSearchPath());
        assertArrayEquals(new File[] { jar, outside }, loaded.getClassPath());
        // The expected string is the List toString around each table's own toString, which prints
        // the table name followed by its field names in brackets.
        assertEquals("[ORDERS[ID, TOTAL]]", Arrays.asList(loaded.getCachedTables()).toString());
        assertEquals("ORDERS", loaded.getPluginProperties("import").getProperty("last"));
        // Paths are kept relative to the project file, so the folder can move.
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The two quoted values show how the relative paths are written in the XML: "./classes"
        // inside the project folder and "./../shared" one level above it.
        assertEquals(true, xml.contains("\"./classes\"") && xml.contains("\"./../shared\""), xml);
    }

    @Test
    void tablesOfAnotherProviderAreReadBackAndSaved() throws Exception {
        // A table type other than CachedTable, so the round trip cannot depend on the project's
        // own table classes.
        TableMetadata items = new TableMetadata() {
            private FieldMetadata[] fields = { new CachedField("SKU") };
            public String getName() { return "ITEMS"; }
            public FieldMetadata[] getFields() { return fields; }
            public void setFields(FieldMetadata[] fields) { this.fields = fields; }
        };
        IBOProject project = new IBOProject();
        project.setCachedTables(new TableMetadata[] { items });
        // Before any save, getCachedTables returns the given table unchanged.
        assertArrayEquals(new TableMetadata[] { items }, project.getCachedTables());

        File file = new File(tmp, "tables.iboprj");
        project.saveAs(file);
        IBOProject loaded = new IBOProject();
        loaded.load(file);
        assertEquals("[ITEMS[SKU]]", Arrays.asList(loaded.getCachedTables()).toString());
    }

    @Test
    void fileOfAnotherFormatIsRefused() throws Exception {
        File file = new File(tmp, "other.iboprj");
        new IBOProject().saveAs(file);
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Only the quoted "iboprj" value is replaced, so everything else in the file stays valid
        // and the format marker alone decides the refusal.
        Files.write(file.toPath(), xml.replace("\"iboprj\"", "\"other\"").getBytes("UTF-8"));

        IBOProject project = new IBOProject();
        assertThrows(IOException.class, () -> project.load(file));
    }
}
