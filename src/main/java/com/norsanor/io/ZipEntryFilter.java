package com.norsanor.io;

import java.util.zip.ZipEntry;

/**
 * Filter for archive entries, the counterpart of java.io.FileFilter.
 */
public interface ZipEntryFilter
   {
   /**
    * @param  entry the archive entry
    * @return       whether it passes the filter
    */
   boolean accept(ZipEntry entry);
   }
