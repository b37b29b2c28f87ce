/*
 * Compiles three small classes and a package.jdo into a per-test temporary directory, runs
 * MainCore from that class directory into a second one, then loads the output with a
 * URLClassLoader and checks how it behaves. Every test follows the order compile, then run or the
 * Ant task, then load. Tool messages sent during a run are collected in the messages list so a
 * test can inspect them afterwards. The last members hold the fixtures: the source strings, the
 * metadata builder, the compiler call, the MainCore call and a StateManager proxy.
 */
package com.norsanor.ibo.enhancer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.io.ClassFileInputStream;
import com.norsanor.bytecode.io.ClassFileOutputStream;
import com.norsanor.bytecode.java.JavaProperty;
import com.norsanor.ibo.anttasks.EnhancerTask;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.MessageFilter;
import com.norsanor.tool.ToolContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;
import javax.tools.ToolProvider;

import org.apache.tools.ant.IntrospectionHelper;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compiles a small persistent class, a persistence-aware class and a class the metadata does not
 * name, enhances them from a directory and uses the result through JDOImplHelper.
 */
class MainCoreTest {

  /**
   * label and count are the fields the metadata lists and cache is transient; copy uses
   * super.clone so clone handling is exercised, and tests splice extra methods in just before the
   * " public String toString()" text.
   */
  private static final String ITEM = "package enh; public class Item implements Cloneable {"
      + " String label; int count; transient int cache;"
      + " public String getLabel() { return label; }"
      + " public Item copy(String l) throws Exception { Item c = (Item) super.clone(); c.label = l; return c; }"
      + " public String toString() { return label + count; } }";
  /**
   * Reads Item.label directly from another class; the metadata marks Reader persistence-aware.
   */
  private static final String READER = "package enh; public class Reader {"
      + " public static String read(Item i) { return i.label; } }";
  /**
   * Not named in the metadata, so it must come out byte-for-byte unchanged.
   */
  private static final String PLAIN = "package enh; public class Plain { int x; }";

  @TempDir
  Path tmp;

  /**
   * Filled by the ToolContext in run; JUnit 5 creates a new test instance per method, so each test
   * starts with an empty list.
   */
  private final List messages = new ArrayList();

  @Test
  void enhancedClassWorksThroughJDOImplHelper() throws Exception {
    Path src = compile(jdo("<field name=\"label\"/><field name=\"count\"/>"));
    Path dest = tmp.resolve("out");
    run(src, dest);

    byte[] plain = Files.readAllBytes(src.resolve("enh/Plain.class"));
    assertArrayEquals(plain, Files.readAllBytes(dest.resolve("enh/Plain.class")));

    // The test's own loader is the parent, so javax.jdo types match those used here;
    // initialize=true runs the static initializer before the helper is queried.
    ClassLoader loader = new URLClassLoader(new URL[] {dest.toUri().toURL()}, getClass().getClassLoader());
    Class item = Class.forName("enh.Item", true, loader);
    JDOImplHelper helper = JDOImplHelper.getInstance();
    // Names come back sorted, so field number 0 is count (int) and 1 is label (String), and the
    // types follow the same order.
    assertArrayEquals(new String[] {"count", "label"}, helper.getFieldNames(item));
    assertArrayEquals(new Class[] {int.class, String.class}, helper.getFieldTypes(item));

    Map provided = new HashMap();
    PersistenceCapable pc = helper.newInstance(item, stateManager(provided));
    assertEquals(item, pc.getClass());
    // Replacing asks the proxy for field 0 as an int (7) and field 1 as a String ("replaced");
    // providing then reports both back by field number.
    pc.jdoReplaceFields(new int[] {0, 1});
    pc.jdoProvideFields(new int[] {0, 1});
    assertEquals(Integer.valueOf(7), provided.get(Integer.valueOf(0)));
    assertEquals("replaced", provided.get(Integer.valueOf(1)));

    // field reads of the class itself and of the persistence-aware class ask the state manager
    assertEquals("managed", item.getMethod("getLabel").invoke(pc));
    assertEquals("managed", Class.forName("enh.Reader", true, loader).getMethod("read", item).invoke(null, pc));

    // a clone leaves the state manager behind, and the method's own locals are kept
    PersistenceCapable copy = (PersistenceCapable) item.getMethod("copy", String.class).invoke(pc, "copied");
    // A clone has no state manager, so its getLabel reads its own field and returns the value copy
    // assigned.
    assertEquals(null, copy.jdoGetPersistenceManager());
    assertEquals("copied", item.getMethod("getLabel").invoke(copy));
  }

  @Test
  void missingFieldIsReportedAndNotWritten() throws Exception {
    Path src = compile(jdo("<field name=\"label\"/><field name=\"missing\"/>"));
    Path dest = tmp.resolve("out");

    // execute must throw, no Item.class may be written, and an error message must name
    // field=missing.
    assertThrows(EnhancerException.class, () -> run(src, dest));
    assertFalse(Files.exists(dest.resolve("enh/Item.class")));
    assertTrue(messages.stream().anyMatch(m -> ((ToolMessage) m).getType() == ToolMessage.ERROR_MESSAGE
        && String.valueOf(((ToolMessage) m).getContent()).contains("field=missing")));
  }

  @Test
  void methodLongerThan32767BytesWithAHandlerInItsUpperHalfIsEnhanced() throws Exception {
    // i + 1000 runs from 1000 to 4999, so each statement needs a sipush; 4000 statements push the
    // method past 32767 bytes, the largest signed 16-bit offset, and the try/catch comes after
    // that mark.
    StringBuilder body = new StringBuilder();
    for (int i = 0; i < 4000; i++) {
      body.append(" x = x * 31 + ").append(i + 1000).append(';');
    }
    Path src = compile(ITEM.replace(" public String toString()", " public int calc(int a) { int x = a;" + body
        + " try { x = x / a; } catch (ArithmeticException e) { x = -1; } return x; } public String toString()"),
        jdo("<field name=\"label\"/><field name=\"count\"/>"));
    Path dest = tmp.resolve("out");
    run(src, dest);

    ClassLoader loader = new URLClassLoader(new URL[] {dest.toUri().toURL()}, getClass().getClassLoader());
    Class item = Class.forName("enh.Item", true, loader);
    assertTrue(PersistenceCapable.class.isAssignableFrom(item));
    // calc(0) divides by zero, so the handler must still be reached and set -1.
    assertEquals(Integer.valueOf(-1), item.getMethod("calc", int.class).invoke(item.getConstructor().newInstance(), 0));
  }

  @Test
  void loopLongerThan32767BytesWithWideGotosIsEnhanced() throws Exception {
    // Each x++ compiles to a 3-byte iinc, so 11000 of them make a loop body of about 33000 bytes
    // and the jump back needs a wide goto; calc(2) runs it twice, giving 22000.
    Path src = compile(ITEM.replace(" public String toString()", " public int calc(int a) { int x = 0; for (int i = 0; i < a; i++) {"
        + " x++;".repeat(11000) + " } return x; } public String toString()"), jdo("<field name=\"label\"/><field name=\"count\"/>"));
    Path dest = tmp.resolve("out");
    run(src, dest);

    ClassLoader loader = new URLClassLoader(new URL[] {dest.toUri().toURL()}, getClass().getClassLoader());
    Class item = Class.forName("enh.Item", true, loader);
    assertEquals(Integer.valueOf(22000), item.getMethod("calc", int.class).invoke(item.getConstructor().newInstance(), 2));
  }

  @Test
  void emptyEndlessLoopKeepsItsBranchToItself() throws Exception {
    // while (true) {} compiles to a goto whose target is its own offset.
    Path src = compile(ITEM.replace(" public String toString()", " public int spin(boolean b) { if (b) { while (true) {} } return 1; }"
        + " public String toString()"), jdo("<field name=\"label\"/><field name=\"count\"/>"));
    Path dest = tmp.resolve("out");
    run(src, dest);

    StringWriter code = new StringWriter();
    java.util.spi.ToolProvider.findFirst("javap").get().run(new PrintWriter(code), new PrintWriter(code), "-c", "-cp", dest.toString(), "enh.Item");
    // The backreference matches only a line of the form "N: goto N".
    assertTrue(Pattern.compile(" (\\d+): goto +\\1\\s").matcher(code.toString()).find());
  }

  @Test
  void addedIntPropertyIsSetAndReturned() throws Exception {
    Path src = compile(jdo("<field name=\"label\"/><field name=\"count\"/>"));
    // No enhancer run here: Plain is read, given an int property named Size, and written out by
    // hand.
    ClassFile cf = new ClassFileInputStream(new DataInputStream(Files.newInputStream(src.resolve("enh/Plain.class")))).readClassFile();
    JavaProperty.addProperty(cf, "Size", int.class);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    new ClassFileOutputStream(new DataOutputStream(bout)).writeClassFile(cf);
    Files.write(Files.createDirectories(tmp.resolve("out/enh")).resolve("Plain.class"), bout.toByteArray());

    // A null parent means only the output directory and the bootstrap classes are visible.
    Class plain = Class.forName("enh.Plain", true, new URLClassLoader(new URL[] {tmp.resolve("out").toUri().toURL()}, null));
    Object p = plain.getConstructor().newInstance();
    plain.getMethod("setSize", int.class).invoke(p, 5);
    assertEquals(Integer.valueOf(5), plain.getMethod("getSize").invoke(p));
  }

  @Test
  void classFilterOfTheAntTaskLimitsEnhancement() throws Exception {
    Path src = compile(jdo("<field name=\"label\"/><field name=\"count\"/>"));
    Path dest = tmp.resolve("out");
    // IntrospectionHelper sets attributes by name, as a build file would, before execute.
    Project project = new Project();
    project.init();
    EnhancerTask task = new EnhancerTask();
    task.setProject(project);
    IntrospectionHelper attributes = IntrospectionHelper.getHelper(EnhancerTask.class);
    attributes.setAttribute(project, task, "source", src.toString());
    attributes.setAttribute(project, task, "destination", dest.toString());
    attributes.setAttribute(project, task, "classfilter", "enh.Item");
    task.execute();

    assertFalse(Arrays.equals(Files.readAllBytes(src.resolve("enh/Item.class")), Files.readAllBytes(dest.resolve("enh/Item.class"))));
    // Reader is persistence-aware in the metadata, yet the class filter leaves it untouched while
    // Item changes.
    assertArrayEquals(Files.readAllBytes(src.resolve("enh/Reader.class")), Files.readAllBytes(dest.resolve("enh/Reader.class")));
  }

  /**
   * Builds the metadata: Item with datastore identity and the given field elements, plus Reader as
   * persistence-aware.
   */
  private static String jdo(String itemFields) {
    return "<?xml version=\"1.0\"?><!DOCTYPE jdo SYSTEM \"jdo.dtd\"><jdo><package name=\"enh\">"
        + "<class name=\"Item\" identity-type=\"datastore\">" + itemFields + "</class>"
        + "<class name=\"Reader\" persistence-modifier=\"persistence-aware\"/>"
        + "</package></jdo>";
  }

  private Path compile(String jdo) throws Exception {
    return compile(ITEM, jdo);
  }

  private Path compile(String item, String jdo) throws Exception {
    // createDirectories tolerates existing directories, so a test can compile more than once into
    // the same tmp.
    Path java = Files.createDirectories(tmp.resolve("java/enh"));
    Path classes = Files.createDirectories(tmp.resolve("classes/enh"));
    Files.writeString(java.resolve("Item.java"), item);
    Files.writeString(java.resolve("Reader.java"), READER);
    Files.writeString(java.resolve("Plain.java"), PLAIN);
    // package.jdo goes next to the compiled classes, so the directory handed to MainCore holds the
    // metadata as well as the classes.
    Files.writeString(classes.resolve("package.jdo"), jdo);
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", tmp.resolve("classes").toString(),
        java.resolve("Item.java").toString(), java.resolve("Reader.java").toString(), java.resolve("Plain.java").toString());
    // A non-zero exit code from javac fails the test at this point.
    assertEquals(0, rc);
    return tmp.resolve("classes");
  }

  private void run(Path src, Path dest) {
    Parameters params = new Parameters();
    params.setSourcePath(src.toString());
    params.setDestinationPath(dest.toString());
    // Returns no class loader and ignores filters; every message sent is appended to messages, and
    // exceptions from execute reach the caller.
    new MainCore(new ToolContext() {
      public ClassLoader getClassLoader() { return null; }
      public void setMessageFilter(MessageFilter messageFilter) { }
      public MessageFilter getMessageFilter() { return null; }
      public void sendMessage(ToolMessage toolMessage) { messages.add(toolMessage); }
    }, params).execute();
  }

  /** Replaces fields with 7 and "replaced", records provided values and reports nothing loaded. */
  private static StateManager stateManager(Map provided) {
    // Dispatches on method name alone; any other method returns null, which a proxy cannot turn
    // into a primitive, so only the listed calls or ones returning objects or void may be made.
    return (StateManager) Proxy.newProxyInstance(StateManager.class.getClassLoader(), new Class[] {StateManager.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "replacingIntField": return Integer.valueOf(7);
            case "replacingStringField": return "replaced";
            case "providedIntField":
            // providedIntField and providedStringField take (pc, field number, value), so args[1]
            // is the key and args[2] the value.
            case "providedStringField": provided.put(args[1], args[2]); return null;
            case "getStringField": return "managed";
            // Reporting every field as not loaded makes enhanced reads go to getStringField.
            case "isLoaded": return Boolean.FALSE;
            default: return null;
          }
        });
  }
}
