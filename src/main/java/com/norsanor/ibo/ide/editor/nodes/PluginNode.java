/*
 * Tree node wrapping a project editor plugin, taking its caption and icon from the plugin and
 * keeping it for later retrieval.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.plugin.ProjectEditorPlugin;
import com.norsanor.ui.swing.DefaultTreeEntry;

public class PluginNode extends DefaultTreeEntry {

   private ProjectEditorPlugin plugin;

   public PluginNode(ProjectRootNode rootNode, ProjectEditorPlugin plugin) {
      super(rootNode, plugin.getDisplayName(), plugin.getDisplayIcon());
      this.plugin = plugin;
   }

   public ProjectEditorPlugin getPlugin() {
      return plugin;
   }

}
