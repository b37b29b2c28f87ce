/*
 * Tree node for a .jdo persistence mapping file; the base class resolves the path, and the display
 * text is the last dotted segment plus the extension.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.ui.ImageLoader;

import java.io.File;

public class PersistenceFileNode extends FileNode {

   public PersistenceFileNode(PackageNode packageNode, File rootPath, String baseName) {
      super(packageNode, rootPath, baseName);
      String displayText = null;
      int pos = baseName.lastIndexOf('.');
      // a.b.Mapping shows Mapping.jdo; a name with no dot, or one ending in a dot, is used whole
      // before the extension is added.
      if (pos >= 0 && pos < (baseName.length() - 1))
         displayText = baseName.substring(pos + 1);
      else
         displayText = baseName;
      displayText = displayText + "." + getFileExtension();
      setDisplayText(displayText);
      setDisplayIcon(ImageLoader.getImage("com/norsanor/ibo/ide/editor/resources/jdofile16.gif"));
   }

   protected String getFileExtension() {
      return "jdo";
   }

}
