package com.norsanor.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter pro soubory s koncovkami specifikovanými v konstruktoru.
 *
 */
public class ExtensionFileFilter extends FileFilter
      implements java.io.FileFilter
   {
   /**
    * Konstruktor.
    *
    * @param  extension konèovka
    */
   public ExtensionFileFilter(final String extension)
      {
      // Wraps the single extension in a one-element array, so all matching goes through the array
      // form.
      this(new String[] { extension });
      }

   /**
    * Konstruktor.
    *
    * @param  extensions konèovky
    */
   public ExtensionFileFilter(final String[] extensions)
      {
      this(extensions, null);
      }

   /**
    * Konstruktor.
    *
    * @param  extension   konèovka
    * @param  description popis
    */
   public ExtensionFileFilter(final String extension, final String description)
      {
      this(new String[] { extension }, description);
      }

   /**
    * Konstruktor.
    *
    * @param  extensions  konèovky
    * @param  description popis
    */
   public ExtensionFileFilter(final String[] extensions,
         final String description)
      {
      // The array is stored as given and is not copied. Extensions are expected without the dot,
      // e.g. "txt".
      this.m_extensions = extensions;
      this.m_description = description;
      }

   /**
    * Test souboru.
    *
    * @param  file soubor
    * @return      zda odpovídá filtru
    */
   public boolean accept(final File file)
      {
      // Directories and anything else that is not a plain file are always rejected, whatever their
      // name.
      if (file.isFile())
         {
         for (int i = 0; i < m_extensions.length; i++)
            {
            // The match is case-sensitive and done on the whole path: with "txt", "a.txt" matches,
            // but "a.TXT" and "atxt" do not.
            if (file.getPath().endsWith("." + m_extensions[i]))
               {
               return true;
               }
            }
         }
      return false;
      }

   /**
    * Vrací popis filtru.
    *
    * @return popis
    */
   public String getDescription()
      {
      return m_description;
      }

   private String m_extensions[];

   private String m_description;
   }
