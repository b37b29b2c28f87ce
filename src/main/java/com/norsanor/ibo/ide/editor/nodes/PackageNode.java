/*
 * Tree node for one Java package, shown by its dotted name with a package icon.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.DefaultTreeEntry;

public class PackageNode extends DefaultTreeEntry {

   public PackageNode(ProjectRootNode rootNode, String packageName) {
      super(rootNode, packageName, ImageLoader.getImage("com/norsanor/ui/icons/package16.gif"));
   }

}
