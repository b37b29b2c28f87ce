/*
 * Base for tree nodes backed by one file below a root directory. The constructor maps a dotted
 * base name to a relative path and appends the extension the subclass supplies. Because that call
 * runs inside the base constructor, before any subclass field is set, subclasses return constants
 * from it. A shared comparator orders nodes by their display text.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.ui.swing.DefaultTreeEntry;

import java.io.File;
import java.util.Comparator;

public abstract class FileNode extends DefaultTreeEntry {

   public static class FileNodeComparator implements Comparator {
      public int compare(Object o1, Object o2) {
         FileNode fn1 = (FileNode) o1;
         FileNode fn2 = (FileNode) o2;
         return fn1.getDisplayText().compareTo(fn2.getDisplayText());
      }
   }

   private static FileNodeComparator fileNodeComparator;

   /**
    * Creates the comparator on first use and hands back the same instance afterwards.
    */
   public static FileNodeComparator getFileNodeComparator() {
      if (fileNodeComparator == null)
         fileNodeComparator = new FileNodeComparator();
      return fileNodeComparator;
   }

   private File file;
   private File rootPath;
   private String baseName;

   public FileNode(PackageNode packageNode, File rootPath, String baseName) {
      // Starts with empty display text and no icon; subclasses set both after this constructor
      // returns.
      super(packageNode, "", null);
      this.rootPath = rootPath;
      this.baseName = baseName;
      // Example: base name a.b.Foo with extension jdo under root /r gives /r/a/b/Foo.jdo; a null
      // or empty extension adds no dot.
      String fileName = baseName.replace('.', File.separatorChar);
      String fileExt = getFileExtension();
      if (fileExt != null && fileExt.length() > 0)
         fileName = fileName + '.' + fileExt;
      file = new File(rootPath, fileName);
   }

   public File getFile() {
      return file;
   }

   public File getRootPath() {
      return rootPath;
   }

   public String getBaseName() {
      return baseName;
   }

   protected String getFileExtension() { // by default, no file extension
      return null;
   }

}
