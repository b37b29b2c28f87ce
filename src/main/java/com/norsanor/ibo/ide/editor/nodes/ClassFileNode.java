/*
 * Tree node for a compiled class under a package node, shown by its short class name with a class
 * icon.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.dev.DevUtils;
import com.norsanor.ui.ImageLoader;

import java.io.File;

public class ClassFileNode extends FileNode {

   private String fullClassName;

   public ClassFileNode(PackageNode packageNode, File rootPath, String fullClassName) {
      super(packageNode, rootPath, fullClassName);
      this.fullClassName = fullClassName;
      setDisplayText(DevUtils.extractClassName(fullClassName));
      setDisplayIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
   }

   public String getFullClassName() {
      return fullClassName;
   }

   /**
    * The base constructor appends this, so a.b.Foo under root /r maps to /r/a/b/Foo.class.
    */
   protected String getFileExtension() {
      return "class";
   }

}
