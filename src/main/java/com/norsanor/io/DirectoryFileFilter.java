package com.norsanor.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Pomocná tøída usnadòující filtrování ze seznamu 
 * pouze adresáøe.
 */
public class DirectoryFileFilter extends FileFilter
     implements java.io.FileFilter
   {
   private String description;

   /** Konstruktor */
   public DirectoryFileFilter()
      {
      // With no description given, getDescription returns null.
      this(null);
      }

   /**
    * Konstruktor.
    *
    *@param  description   popis
    */
   public DirectoryFileFilter(final String description) { this.description = description; }

   /**
    * Test vstupního souboru.
    *
    *@param  file  zkoumaný soubor
    *@return       zda je to adresáø
    */
   public boolean accept(final File file)
      {
      // Accepts every directory and rejects everything else, whether used by a Swing file chooser
      // or by File.listFiles.
      return file.isDirectory();
      }

   /**
    * Vrátí popis.
    *
    *@return    popis
    */
   public String getDescription()
      {
      return description;
      }
   }
