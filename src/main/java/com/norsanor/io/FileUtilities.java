/*
 * String and File helpers for paths, plus routines that copy, delete, zip and unzip files. The
 * path helpers normalise separators, split names and compute relative paths; getRelativePath is
 * built on getPathComponents. The copy and archive routines move data through copyBytes. They
 * close streams they open themselves in finally blocks, while streams passed in by the caller stay
 * open.
 */
package com.norsanor.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Obecné pomocné metody.
 *
 */
public class FileUtilities
   {
   /**
    * Pøevede separátory adresáøù na systémové (v MsDos a Unixech to jsou opaèné lomítka).
    *
    * @param  newPath text pro konverzi
    * @return         pøevedený text
    */
   public static String correctToSystemSeparator(String newPath)
      {
      if (newPath == null)
         {
         // A null path is treated as empty, so the result is never null.
         newPath = "";
         }
      newPath = newPath.replace('\\', File.separatorChar);
      // Both slash kinds are mapped, so "a\b/c" becomes "a\b\c" on Windows and "a/b/c" on Unix.
      return newPath.replace('/', File.separatorChar);
      }

   /**
    * Pøevede separátory adresáøù na systémové (v MsDos a Unixech to jsou opaèné
    * lomítka).
    *
    * @param  newPath                     text pro konverzi
    * @param  closeWithSystemSeparatorEx true znamená, že se na konec
    *      přidá systémový separátor, false znamená, že se koncový separátor ořízne.
    * @return                             pøevedený text
    */
   public static String correctToSystemSeparator(String newPath, final boolean closeWithSystemSeparatorEx)
      {
      newPath = correctToSystemSeparator(newPath);
      if (closeWithSystemSeparatorEx)
         {
         if (!newPath.endsWith(File.separator))
            {
            newPath = newPath.concat(File.separator);
            }
         }
      else
         {
         if (newPath.endsWith(File.separator))
            {
            // Only one separator is trimmed, so a path ending in two separators keeps one.
            newPath = newPath.substring(0, newPath.length() - 1);
            }
         }
      return newPath;
      }

   /**
    * Pøevede separátory adresáøù na univerzální lomítko.
    *
    * @param  newPath text pro konverzi
    * @return         pøevedený text
    */
   public static String correctToSlash(String newPath)
      {
      if (newPath == null)
         {
         newPath = "";
         }
      // Forward slashes are left as they are, so the result uses only '/'.
      return newPath.replace('\\', '/');
      }

   /**
    * Převede zpětná lomítka na lomítka a podle parametru přidá nebo ořízne
    * koncové lomítko.
    *
    * @param  newPath                     text pro konverzi
    * @param  closeWithSystemSeparatorEx true znamená, že se na konec
    *      přidá lomítko, false znamená, že se koncové lomítko ořízne.
    * @return                             pøevedený text
    */
   public static String correctToSlash(String newPath, final boolean closeWithSystemSeparatorEx)
      {
      newPath = correctToSlash(newPath);
      if (closeWithSystemSeparatorEx)
         {
         if (!newPath.endsWith("/"))
            {
            newPath = newPath.concat("/");
            }
         }
      else
         {
         if (newPath.endsWith("/"))
            {
            // Again only a single trailing slash is dropped, so "/" becomes an empty string.
            newPath = newPath.substring(0, newPath.length() - 1);
            }
         }
      return newPath;
      }

   /**
    * Zjistí, zda uvedený soubor existuje.
    *
    * @param filespec specifikace souboru
    * @return true znamená, e uvedený název odpovídá existujícímu souboru.
    */
   public static boolean existsFile(String filespec)
      {
      try
         {
         File testFile = new File(filespec);
         // A null spec makes the File constructor throw NullPointerException, which the catch
         // turns into false.
         return testFile.isFile() && testFile.exists();
         }
      catch (Exception ex)
         {
         return false;
         }
      }

   /**
    * Zjistí, zda uvedená cesta (adresáø) existuje.
    *
    * @param dirspec specifikace adresáøe
    * @return true znamená, e uvedený název odpovídá existujícímu adresáøi.
    */
   public static boolean existsDirectory(String dirspec)
      {
      try
         {
         File testFile = new File(dirspec);
         return testFile.isDirectory() && testFile.exists();
         }
      catch (Exception ex)
         {
         return false;
         }
      }

   /**
    * Z absolutní cesty vybere cestu skuteènì (a jen) pod
    * pøedaným adresáøem.
    *
    * @param referenceRoot výchozí adresáø
    * @param testPath testovaná cesta
    * @return vybranou cestu
    */
   public static String extractRelativePath(String referenceRoot, String testPath)
      {
      String newPath = testPath;
      // This is a plain prefix test. Root "/home" and path "/home/x/y" give "x/y". "/homer/x" also
      // passes the prefix test, but its remainder "r/x" has no leading separator, so that path
      // comes back unchanged.
      if (testPath.startsWith(referenceRoot))
         {
            String buf = testPath.substring(referenceRoot.length());
            // The length check stops a remainder made of the separator alone from becoming an
            // empty string; that input is returned unchanged.
            if (buf.length() > 1 && buf.startsWith(File.separator))
               {
			       newPath = buf.substring(File.separator.length());
               }
         }
      return newPath;
   }

   /**
    * Builds a path from rootDir to testDir as "./" followed by ".." steps and names; root /a/b and
    * test /a/c/d give "./../c/d". If either path is not absolute, testDir's absolute path is
    * returned instead.
    */
   public static String getRelativePath(File rootDir, File testDir)
            {
               if (rootDir.isAbsolute() && testDir.isAbsolute())
                 {
                    if (rootDir.equals(testDir))
                        return "."+File.separatorChar;

                    File [] rootComponents = getPathComponents(rootDir);
                    File [] testComponents = getPathComponents(testDir);

                    List newPath = new ArrayList();

                    // Component 0 is the filesystem root, such as a drive, so different roots
                    // leave no relative route.
                    if (!rootComponents[0].equals(testComponents[0]))
                       {
                        // zkusíme vrátit absolutní cestu když jsou na rùzných discích
                        return testDir.getAbsolutePath();
                       }
                    else
                       {
                            for (int i = 0; i < testComponents.length; i++)
                              {
                                 // When every root component has matched and test goes deeper, the
                                 // remaining test names are appended, so root /a and test /a/b/c
                                 // give "./b/c".
                                 if (rootComponents.length == i)
                                   {
                                       for (int j = i; j < testComponents.length; j++)
                                       {
                                               newPath.add(testComponents[j].getName());
                                       }
                                       break;
                                   }

                                 File root = rootComponents[i];
                                 File test = testComponents[i];

                                 if (root.equals(test))
                            	    continue;
                            	 else
                            	    {
                            	       // At the first mismatch, one ".." climbs out of each
                            	       // remaining root component, then the rest of the test path
                            	       // descends.
                            	       for (int j = i; j < rootComponents.length; j++)
                            		    {
                            			   newPath.add("..");
                                        }

                                       for (int j = i; j < testComponents.length; j++)
                        				 {
                        				   newPath.add(testComponents[j].getName());
                        				 }

                            		   break;
                            		}
                               }
                          }

                      // This is reached only when test is a strict ancestor of root, because the
                      // loop ran out without a mismatch. Each extra root level then needs one
                      // ".."; root /a/b/c and test /a give "./../..".
                      if (newPath.size() == 0 && rootComponents.length > testComponents.length)
                         {
                              for (int i = testComponents.length; i < rootComponents.length; i++)
                                {
                                   newPath.add("..");
                                }
                         }

                      // Names are joined with the system separator after a "./" prefix; the first
                      // name gets no separator of its own.
                      String path = "."+File.separatorChar;
                      for (int i = 0; i < newPath.size(); i++)
                         {
                            if (i > 0)
                           		path += File.separatorChar;
                            path += (String)newPath.get(i);
                        }

					return path;
                 }
              else
                 {
                    return testDir.getAbsolutePath();
                 }
            }

   /**
    * Vybere ze zadaného jména celé jeho vaše sloky.
    *
    * @param  fileName jméno souboru
    * @return vybrané vaší sloky
    */
   public static String extractFilePath(String fileName)
      {
      String newName = null;
      if (fileName == null)
         {
         return newName;
         }
      newName = fileName;
      // The system separator is checked first, then '/', then '\', and only the first kind found
      // is used. With no separator the whole name is returned, so "dir/f.txt" gives "dir" and
      // "f.txt" gives "f.txt".
      if (fileName.lastIndexOf(File.separatorChar) > -1)
         {
            newName = fileName.substring(0, fileName.lastIndexOf(File.separatorChar));
         }
      else
         {
         if (fileName.lastIndexOf('/') > -1)
            {
            newName = fileName.substring(0, fileName.lastIndexOf('/'));
            }
         else
            {
            if (fileName.lastIndexOf('\\') > -1)
               {
               newName = fileName.substring(0, fileName.lastIndexOf('\\'));
               }
            }
         }
      return newName;
      }

   /**
    * Vybere ze zadané cesty samotné jméno souboru.
    *
    * @param  fileName cesta k souboru
    * @return jméno souboru bez složek
    */
   public static String extractFileName(String fileName)
      {
      String newName = null;
      if (fileName == null)
         {
         return newName;
         }
      newName = fileName;
      if (fileName.lastIndexOf(File.separatorChar) > -1)
         {
         // Takes everything after the last separator, so a name ending in a separator yields an
         // empty string.
         newName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1, fileName.length());
         }
      else
         {
         if (fileName.lastIndexOf('/') > -1)
            {
            newName = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length());
            }
         else
            {
            if (fileName.lastIndexOf('\\') > -1)
               {
               newName = fileName.substring(fileName.lastIndexOf('\\') + 1, fileName.length());
               }
            }
         }
      return newName;
      }

   /**
    * Vrátí jméno souboru bez přípony.
    *
    * @param  fileName cesta k souboru
    * @return jméno souboru bez přípony
    */
   public static String extractFileNameWithoutExtension(String fileName)
      {
      return extractFileNameWithoutExtension(new File(fileName));
      }

   /**
    * Vrátí jméno souboru bez přípony.
    *
    * @param  fileObj soubor
    * @return jméno souboru bez přípony
    */
   public static String extractFileNameWithoutExtension(File fileObj)
      {
      String name = fileObj.getName();
      // The last dot is the split point, so "a.tar.gz" gives "a.tar" and a name starting with a
      // dot, such as ".profile", gives "".
      int idx = name.lastIndexOf('.');
      if (idx >= 0)
         return name.substring(0, idx);

      return name;
      }


   public static String extractFileExtension(File fileObj)
      {
      String name = fileObj.getName();
      int idx = name.lastIndexOf('.');
      if (idx >= 0)
         return name.substring(idx, name.length());

      return "";
      }


   /**
    * Doplní k zadanému jménu souboru výchozí příponu, pokud žádnou nemá.
    * @param  fileName             jméno
    * @param  defaultExtensionWoDot výchozí pøípona pokud není zadaná v
    *      parametru <code>fileName</code>.
    * @return jméno souboru s příponou
    */
   public static String forceExtension(String fileName,
         String defaultExtensionWoDot)
      {
      if (fileName == null)
         {
         throw new IllegalArgumentException("The name of the file should not be null.");
         }

      String newName = fileName;
      // A dot anywhere in the whole string counts, including one in a directory part. The default
      // extension is checked for null only when it is actually needed.
      if (fileName.indexOf(".") < 0)
         {
         if (defaultExtensionWoDot == null)
            {
            throw new IllegalArgumentException("The default extension should not be null.");
            }
         newName = fileName + "." + defaultExtensionWoDot;
         }

      return newName;
      }

   public static File forceExtension(File fileObj, String extension)
      {
       String name = fileObj.getName();
       // Unlike the String version, only the last name component is checked for a dot.
       if (name.indexOf('.') >= 0)
         return fileObj;

       name += '.' + extension;

       File pathObj = fileObj.getParentFile();
       // A bare name has no parent, so the result stays relative to the working directory.
       if (pathObj == null)
         return new File(name);

       return new File(pathObj,name);
      }

   public static File [] getPathComponents(File pathObj)
      {
         List items = new ArrayList();
         // getParentFile walks up until null, so "/a/b" collects /a/b, /a and /. Reversing the
         // list puts the root first, as getRelativePath expects.
         while (pathObj != null)
            {
               items.add(pathObj);
               pathObj = pathObj.getParentFile();
            }

         Collections.reverse(items);
         return (File[])items.toArray(new File[items.size()]);
      }

   public static void unpackZIPFile(String ZIPFileName, String destDir)
                                 throws IOException
     {
       unpackZIPFile(new File(ZIPFileName),new File(destDir));
     }

   public static void unpackZIPFile(File file, File destDir)
     throws IOException
		{
		// recover the data
		FileInputStream fi = new FileInputStream(file);
		ZipInputStream in =
			new ZipInputStream(fi);
		try
		{

		// The canonical destination, ending in a separator, is the prefix every entry must keep.
		// The trailing separator stops a sibling such as "/out2" from matching "/out".
		String destRoot = destDir.getCanonicalPath();
		if (!destRoot.endsWith(File.separator))
			destRoot += File.separator;

		// unpack the data
		ZipEntry ze;
		ze = in.getNextEntry();
		while (ze != null)
		{
			String name = ze.getName();
			String target = destDir.getPath() + File.separator + name;
			// Entry names use '/', and converting them here lets the canonical check and later
			// File calls work on native paths.
			target = correctToSystemSeparator(target);

			// položka nesmí vést mimo cílový adresář
			if (!new File(target).getCanonicalPath().startsWith(destRoot))
				throw new IOException("Entry outside of target directory: " + name);

			File fileDir = (new File(target)).getParentFile();
			// Parent folders are created for each entry, since an archive need not list a
			// directory before the files inside it.
			if (!fileDir.exists() && !fileDir.mkdirs())
				throw new IOException("Directory not created: " + fileDir);

			if (!ze.isDirectory())
			{
				FileOutputStream targetDB = new FileOutputStream(target);
				try
				{
				// copyBytes stops at the end of the current entry, because ZipInputStream returns
				// -1 there; getNextEntry then moves to the next entry.
				copyBytes(in, targetDB);
				}
				finally
				{
				targetDB.close();
				}
			}
			else
			{
				File entryDir = new File(target);
				if (!entryDir.exists() && !entryDir.mkdirs())
					throw new IOException("Directory not created: " + entryDir);
			}
			ze = in.getNextEntry();
		}
		}
		finally
		{
		in.close();
		// Both streams were opened before the try, so they are released even when an entry fails
		// part-way.
		fi.close();
		}
	}

   public static void copyBytes(InputStream in, OutputStream out)
                        throws IOException
     {
   		int readBytes;
   		// Copies in 9000-byte chunks until read returns -1. Neither stream is flushed or closed
   		// here, so the caller owns both.
   		byte []b = new byte[9000];
   		while((readBytes = in.read(b)) != -1)
   		{
   		  out.write(b, 0, readBytes);
   		}
     }

   public static void removeFile(String fileName)
          throws IOException
     {
                File f = new File(fileName);
				// A missing file is not an error; only a delete that fails throws.
				if (f.exists())
					{
					    if (!f.delete())
							{
							  throw new IOException("File not removed: " + fileName);
						}
				}
     }

   public static void removeDirectory(String dirName, boolean recursive)
          throws IOException
      {
		File f = new File(dirName);
		if (f.exists())
			{
				if (f.isDirectory())
					{
					  String s[] = f.list();
					  // Files inside are deleted first, and subdirectories are removed depth first
					  // only when recursive is set. Without it, a directory that holds a
					  // subdirectory stays non-empty and the final delete throws.
					  for (int i = 0; i < s.length; i++)
						{
							File testFile = new File(dirName + File.separator + s[i]);
					    	if (testFile.isFile())
							   {
							   if (!testFile.delete())
							    {
								  throw new IOException(dirName + File.separator + s[i]);
							    }
							   }
							else if (testFile.isDirectory() && recursive)
							   removeDirectory(dirName + File.separator + s[i],recursive);
					    }
					    if (!f.delete())
							{
							  throw new IOException("Directory not removed: " + dirName);
						}
				}
			}
		else
			{
			  // Unlike removeFile, a missing path throws here, while an existing plain file is
			  // left alone with no error.
			  throw new FileNotFoundException(dirName);
			}
       }

   public static void copyFileToZIP(String fromFileName, String entryName,
		 ZipOutputStream outZIP)
     throws FileNotFoundException, IOException
      {
		File testDB = new File(fromFileName);
		testDB.length();

		ZipEntry ze = new ZipEntry(entryName);
		// The entry must be opened before its bytes are written and closed after them. The
		// ZipOutputStream itself stays open for further entries.
		outZIP.putNextEntry(ze);
		FileInputStream origDB =
			new FileInputStream(fromFileName);
		try
		{
		copyBytes(origDB, outZIP);
		outZIP.closeEntry();
		}
		finally
		{
		origDB.close();
		}
      }

   public static void copyFile(String fromFileName, String toFileName)
          throws FileNotFoundException, IOException
  {
     copyFile(new File(fromFileName),new File(toFileName));
  }


   public static void copyFile(File source, File dest)
          throws FileNotFoundException, IOException
      {
		FileInputStream origDB = new FileInputStream(source);
		try
		{
		  // The destination is opened inside the outer try, so the source stream is closed even if
		  // creating the destination fails.
		  FileOutputStream destDB =
			new FileOutputStream(dest);
		  try
		  {
			copyBytes(origDB, destDB);
		  }
		  finally
		  {
			destDB.close();
		  }
		}
		finally
		{
		  origDB.close();
		}
      }

   public static void copyFileTreeToZIP(String fromFileDir, String entryDir,
		 ZipOutputStream outZIP, boolean recursive)
     throws FileNotFoundException, IOException
          {
			File fromFileDirFile = new File(fromFileDir);
			if (!fromFileDirFile.exists())
				{
				throw new FileNotFoundException(fromFileDir);
				}
			else
			{
					// Entry names mirror the directory layout, joined with the system separator:
					// entryDir "docs" and file "a.txt" give "docs", the separator, then "a.txt".
					String s[] = fromFileDirFile.list();
					for (int i = 0; i < s.length; i++)
					{
						File testFile = new File(fromFileDir + File.separator + s[i]);
					 	if (testFile.isFile())
						 {
							copyFileToZIP(fromFileDir + File.separator + s[i],
										  entryDir + File.separator + s[i], outZIP);
					     }
						else if (testFile.isDirectory() && recursive)
						{
							copyFileTreeToZIP(fromFileDir + File.separator + s[i],
										  entryDir + File.separator + s[i], outZIP,recursive);
					    }
					} // for (cyklus systémového adresáøe)
   		     }
       } // function


   public static void copyFileTree(String sourceDir, String destDir, boolean recursive)
     throws FileNotFoundException, IOException
    {
	   copyFileTree(new File(sourceDir),new File(destDir),recursive);
	}

   public static void copyFileTree(File sourcePath, File destPath, boolean recursive)
     throws FileNotFoundException, IOException
    {
		if (!sourcePath.exists())
			{
			throw new FileNotFoundException(sourcePath.getPath());
			}

			if (!destPath.exists())
			   destPath.mkdirs();
           	// The result of mkdirs is not used; this exists check decides, and a destination that
           	// is still missing raises IOException with its path.
           	if (destPath.exists())
			{
  				File [] files = sourcePath.listFiles();
				for (int i = 0; i < files.length; i++)
					{
		 			 	if (files[i].isFile())
		 			 	{
		 					// A file of the same name at the destination is overwritten, since
		 					// FileOutputStream truncates an existing file.
		 					copyFile(files[i], new File(destPath,files[i].getName()));
		 			    }
		 				else if (files[i].isDirectory() && recursive)
						{
		 					copyFileTree(files[i], new File(destPath,files[i].getName()),recursive);
		 			    }
	 				} // for (cyklus systémového adresáøe)
   		     }
			else
			{
		      throw new IOException(destPath.getPath());
			}
    }

   public static void makeDirs(String targetDir)
       throws IOException
       {
			File outDir=new File(targetDir);
			// An existing path is accepted without checking that it is a directory.
			if (!outDir.exists())
				{
				if (!outDir.mkdirs())
				   throw new IOException(targetDir);
				}
       }

   public static String loadTextFile(String fileName)
       {
		   try
			{
	  		   FileReader fr = new FileReader(fileName);
			   BufferedReader bf = new BufferedReader(fr);
			   try
			   {
			   StringWriter sw = new StringWriter();
			   PrintWriter pw = new PrintWriter(sw);

			   String buf;

			   while ((buf = bf.readLine()) != null)
				  pw.println(buf);

			   return sw.toString();
			   }
			   finally
			   {
			   bf.close();
			   }
			} catch (Exception ex) { }

            // Any failure, such as a missing file or a read error, ends here with null instead of
            // an exception.
            return null;
       }

   public static File [] separateClassPath(String classPath)
      {
         if (classPath != null)
           {
             // Splits on the platform path separator, ';' on Windows and ':' on Unix;
             // StringTokenizer skips empty pieces between two separators.
             StringTokenizer st = new StringTokenizer(classPath,File.pathSeparator);
             List files = new ArrayList();
             while (st.hasMoreTokens())
               {
                   files.add(new File(st.nextToken()));
               }

      		 return (File[])files.toArray(new File[files.size()]);
           }

		return new File[0];
      }

   /**
    * Looks for the resource in a fixed order: an existing file on disk, then refClass.getResource
    * with the name as given (relative to the class's package), then with a leading '/', then the
    * system class loader. It returns null if none finds it, and as an instance method it needs a
    * FileUtilities object.
    */
   public URL getUrl(Class refClass, String resourceName)
                                throws MalformedURLException
     {
		File file = new File(resourceName);
		URL url = null;
		if (file.exists())
		   url = new URL("file:///" + file.getAbsolutePath());
		if ((url == null) && (refClass != null))
		{
			url = refClass.getResource(resourceName);
			if (url == null)
				url = refClass.getResource('/' + resourceName);
		}
		if (url == null)
			url = ClassLoader.getSystemResource
				(resourceName);
		return url;
     }
}
