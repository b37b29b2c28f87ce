/*
 * Builds the project tree. It scans every directory on the project search path recursively for
 * class, persistence mapping and SQL files and groups them by package in a PackageList. It then
 * turns each non-empty package into a package node with one file child per item. Plugin nodes
 * follow the class and mapping packages, and packages holding SQL items are appended last.
 * Tooltips and the SQL bucket caption come from localized strings.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.ide.editor.IBOProjectEditor;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.ide.project.PackageList;
import com.norsanor.plugin.ProjectEditorPlugin;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.DefaultTreeEntry;
import com.norsanor.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ProjectRootNode extends DefaultTreeEntry {

   private IBOProjectEditor projectEditor;

   public ProjectRootNode(IBOProjectEditor projectEditor) {
      super(projectEditor.getProject().getProjectFile().getName(), ImageLoader.getImage("com/norsanor/ibo/ide/editor/resources/projectnode16.gif"));
      this.projectEditor = projectEditor;
      PackageList packageList = createProjectFileTree();
      String[] packageNames = packageList.getPackageNames();
      // Sorting the names fixes the order in which package nodes are added.
      Arrays.sort(packageNames);

      // Packages reached through SQL items wait here so they land after the plugin nodes rather
      // than among the Java packages.
      List unAddedNodes = new ArrayList();

      for (int i = 0; i < packageNames.length; i++) {
         String packageName = packageNames[i];
         PackageList.FileItem[] fileItems = packageList.getFileItems(packageName);
         // Skips packages with no items, so no empty package node appears.
         if (fileItems.length == 0)
            continue;

         PackageNode packageNode = new PackageNode(this, packageName);
         // The SQL icon lookup is retried on each SQL item of a package until one lookup succeeds,
         // then skipped.
         boolean iconHasChanged = false;
         packageNode.setToolTipText(Strings.getString(this.getClass(), "packageNode.tooltip"));
         for (int j = 0; j < fileItems.length; j++) {
            if (fileItems[j].getType() == TYPE_CLASS) {
               ClassFileNode cfn = new ClassFileNode(packageNode, fileItems[j].getRootPath(), fileItems[j].getName());
               packageNode.getChildren().add(cfn);
               // A package holds many items, so this check keeps one child entry per package.
               if (!getChildren().contains(packageNode))
                  getChildren().add(packageNode);
            } else if (fileItems[j].getType() == TYPE_MAPPING) {
               PersistenceFileNode pfn = new PersistenceFileNode(packageNode, fileItems[j].getRootPath(), fileItems[j].getName());
               pfn.setToolTipText(Strings.getString(this.getClass(), "persistenceNode.tooltip"));
               packageNode.getChildren().add(pfn);
               if (!getChildren().contains(packageNode))
                  getChildren().add(packageNode);
            } else if (fileItems[j].getType() == TYPE_SQL) {
               // The SQL item's root path is the file's own directory, so joining it with the
               // name, which keeps its .sql suffix, gives the full path used as tooltip and stored
               // file name.
               packageNode.getChildren().add(new SQLFileNode(packageNode, fileItems[j].getName(),
                     new StringBuffer().append(fileItems[j].getRootPath()).append(File.separator).append(fileItems[j].getName()).toString()));

               if (!unAddedNodes.contains(packageNode))
                  unAddedNodes.add(packageNode);
               if (!iconHasChanged) {
                  try {
                     // On provider failure the trace is printed and the package keeps its package
                     // icon.
                     packageNode.setDisplayIcon(((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider"))
                           .getImageIcon("SQL_FILE_ICON"));
                     iconHasChanged = true;
                  } catch (ProviderException e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }

      // Plugin nodes come after the package nodes built above, in the order the editor returns
      // them.
      ProjectEditorPlugin[] projectPlugins = projectEditor.getPlugins();
      for (int i = 0; i < projectPlugins.length; i++) {
         PluginNode pn = new PluginNode(this, projectPlugins[i]);
         pn.setToolTipText(Strings.getString(this.getClass(), "pluginNode.tooltip"));
         getChildren().add(pn);
      }

      if (unAddedNodes.size() != 0) {
         Iterator iter = unAddedNodes.iterator();
         while (iter.hasNext()) {
            DefaultTreeEntry element = (DefaultTreeEntry) iter.next();
            // Skips a package already added as a child through a class or mapping item.
            if (!getChildren().contains(element))
               getChildren().add(element);

         }
      }
   }

   private PackageList createProjectFileTree() {
      // Each search path entry is scanned as a package root, starting at the default package.
      File[] searchPath = ((IBOProject) projectEditor.getProject()).getSearchPath();
      PackageList packageList = new PackageList();
      for (int i = 0; i < searchPath.length; i++)
         findFiles(packageList, searchPath[i], null);
		// Called once, after every root has been scanned.
		packageList.sortItems();
      return packageList;
   }

   /**
    * Item type codes stored in the PackageList and compared in the constructor to choose the node
    * class.
    */
   private static final int TYPE_CLASS = 0;
   private static final int TYPE_MAPPING = 1;
   private static final int TYPE_SQL = 2;

   private void findFiles(PackageList packageList, File rootPath, String packageName) {
      File path;
      String newPackageName;
      // A null package name means the root itself; it becomes the empty string here, so later in
      // this method the name is never null.
      if (packageName != null)
         path = new File(rootPath, packageName.replace('.', File.separatorChar));
      else {
         packageName = "";
         path = rootPath;
      }
      String classFileExt = ".class";
      String persistenceFileExt = ".jdo";
      String sqlFileExt = ".sql";
      // listFiles gives null when path is not a readable directory, and then nothing is added.
      File[] files = path.listFiles();
      if (files != null)
         for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            if (fileName == null)
               fileName = "";
            if (file.isDirectory()) { // sub packages
               // Only directories whose names pass the package name check are entered; the
               // recursion keeps the same root and extends the dotted name, so root /r with com
               // then util scans /r/com/util as com.util.
               if (DevUtils.isJavaPackageName(fileName, true)) {
                  if (packageName != null) {
                     if (packageName.length() > 0)
                        newPackageName = packageName + '.' + fileName;
                     else
                        newPackageName = fileName;
                  } else
                     newPackageName = fileName;
                  findFiles(packageList, rootPath, newPackageName); // call this method recursively on the subpackage
               }
            } else if (file.isFile() && fileName.endsWith(classFileExt)) { // class files
               // Strips the suffix: Foo.class in package a.b gives a.b.Foo, added only if it
               // passes the class name check.
               String className = fileName.substring(0, fileName.length() - classFileExt.length());
               String fullClassName;
               if (packageName != null)
                  if (packageName.length() > 0)
                     fullClassName = packageName + '.' + className;
                  else
                     fullClassName = className;
               else
                  fullClassName = className;
               if (DevUtils.isJavaClassName(fullClassName))
                  packageList.addFileItem(packageName, TYPE_CLASS, rootPath, fullClassName);
            } else if (file.isFile() && fileName.endsWith(persistenceFileExt)) { // persistence mapping files
               String shortName = fileName.substring(0, fileName.length() - persistenceFileExt.length());
               String baseName;
               if (packageName != null) {
                  if (packageName.length() > 0)
                     baseName = packageName + '.' + shortName;
                  else
                     baseName = shortName;
               } else {
                  baseName = shortName;
               }
               // The mapping's dotted name must pass the package name check, here with false as
               // the second argument, unlike the directory case.
               if (DevUtils.isJavaPackageName(baseName, false)) {
                  packageList.addFileItem(packageName, TYPE_MAPPING, rootPath, baseName);
               }
            } else if (file.isFile() && fileName.endsWith(sqlFileExt)) {
               // All SQL files go into one bucket named by the localized caption rather than by
               // their directory. The item name keeps the ".sql" suffix, and the item keeps the
               // file's own directory, so files in package directories are found again.
               packageList.addFileItem(Strings.getString(this.getClass(), "sqlNode.caption"), TYPE_SQL, path, fileName);
            }
         }
   }
}
