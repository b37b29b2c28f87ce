package com.norsanor.io;

import java.io.File;

/**
 * Extension filter for file choosers: like ExtensionFileFilter, with the description first, and
 * directories are accepted so a chooser can move through them.
 */
public class MutableFileFilter extends ExtensionFileFilter
   {
   /**
    * @param  description the description shown in the chooser
    * @param  extensions  extensions without the dot
    */
   public MutableFileFilter(final String description, final String[] extensions)
      {
      super(extensions, description);
      }

   public boolean accept(final File file)
      {
      return file.isDirectory() || super.accept(file);
      }
   }
