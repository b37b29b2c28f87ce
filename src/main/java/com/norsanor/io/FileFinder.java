/*
 * Collects files from a directory tree, or entries from a ZIP archive, into arrays, keeping only
 * those a filter accepts when one is given. Directory searches go through findFilesInternal, which
 * appends to one shared list as it recurses. Archive searches walk the entry enumeration once. A
 * null filter keeps everything.
 */
package com.norsanor.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Statická tøída obsahující metody pro vyhledávání souborù.
 *
 */
public class FileFinder
   {
   /**
    * Vyhledá soubory v zadané adresáøové struktuøe .
    *
    * @param  startDir cesta
    * @param  recursive prohledávats rekurzívně
    * @return  seznam souborù
    */
   public static File[] findFiles(final File startDir, final boolean recursive)
         {
            // Casting null selects the java.io.FileFilter overload, so every file found is
            // returned.
            return findFiles(startDir, recursive, (FileFilter)null);}

   /**
    * Vyhledá soubory v zadané adresáøové struktuøe .
    *
    * @param  startDir cesta
    * @param  filter filter
    * @param  recursive prohledávats rekurzívně
    * @return  seznam souborù
    */
   public static File[] findFiles(final File startDir, final boolean recursive, final FileFilter filter)
         {
             List fileList = new ArrayList();
             // The list is filled in place across every recursion level and only turned into an
             // array at the end.
             findFilesInternal(fileList,startDir,recursive,filter);

			return (File[])fileList.toArray(new File[fileList.size()]);
         }

   public static ZipEntry[] findFiles(ZipFile archive)
      {
       // The cast selects the overload that passes each ZipEntry itself to the filter.
       return findFiles(archive,(ZipEntryFilter)null);
      }

   public static ZipEntry[] findFiles(ZipFile archive, ZipEntryFilter filter)
      {
        List entryList = new ArrayList();
        Enumeration e = archive.entries();
        ZipEntry entry = null;
        while (e.hasMoreElements())
          {
             entry = (ZipEntry)e.nextElement();
             if (filter != null)
               {
					if (filter.accept(entry))
					 entryList.add(entry);
				}
         else
           {
            entryList.add(entry);
           }
         }

		return (ZipEntry[])entryList.toArray(new ZipEntry[entryList.size()]);
     }

   public static ZipEntry[] findFiles(ZipFile archive, FileFilter filter)
     {
        List entryList = new ArrayList();
        File file = null;
        Enumeration e = archive.entries();
        ZipEntry entry = null;
        while (e.hasMoreElements())
          {
             entry = (ZipEntry)e.nextElement();
             // The File is built from the entry's path inside the archive and resolves against the
             // working directory. A filter that calls isFile or isDirectory therefore tests the
             // disk, not the archive.
             file = new File(entry.getName());
             if (filter != null)
			    {
			    	if (filter.accept(file))
			    	    entryList.add(entry);
			    }
			  else
			    {
			       entryList.add(entry);
			    }
         }

		return (ZipEntry[])entryList.toArray(new ZipEntry[entryList.size()]);
    }

   private static FileFilter getAllFilesFilter()
     {
        if (allFilesFilter == null)
          {
             allFilesFilter = new FileFilter()
                {
                   public boolean accept(File pathname)
                   {
                      return true;
                   }
                };
           }
        return allFilesFilter;
     }

   private static void findFilesInternal(List fileList, File startDir, boolean recursive, FileFilter filter)
        {
           // listFiles returns null when startDir is not a readable directory, so such a start
           // adds nothing and raises no error.
           File [] files = startDir.listFiles();
           if (files != null)
				{
				  for (int i = 0; i < files.length; i++)
					{
  					   // In recursive mode directories are descended into and are never passed to
  					   // the filter or added themselves. Without recursion they are treated like
  					   // files and kept if the filter accepts them.
  					   if (recursive && files[i].isDirectory())
						 findFilesInternal(fileList,files[i],recursive,filter);
  					   else
						 {
							if (filter == null || filter.accept(files[i]))
							 {
							   fileList.add(files[i]);
							 }
						 }
   					} // for
   			     }
        }

   private static FileFilter allFilesFilter = null;
      }
