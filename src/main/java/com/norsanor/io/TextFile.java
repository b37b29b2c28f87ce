package com.norsanor.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A whole text file held in memory. The text is read and written as UTF-8.
 */
public class TextFile
   {
   private static final String ENCODING = "UTF-8";

   /**
    * A text without a file; its content comes from load(InputStream) or setContent.
    */
   public TextFile()
      {
      this((File) null);
      }

   public TextFile(final String fileName)
      {
      this(new File(fileName));
      }

   public TextFile(final File file)
      {
      this.m_file = file;
      }

   public TextFile(final File file, final boolean loadNow) throws IOException
      {
      this(file);
      if (loadNow)
         load();
      }

   public File getFile()
      {
      return m_file;
      }

   public String getContent()
      {
      return m_content;
      }

   public void setContent(final String content)
      {
      this.m_content = content;
      }

   /**
    * Returns the content split at line ends (\r\n, \n or \r); no line end gives one line.
    */
   public String[] getLines()
      {
      final List lines = new ArrayList();
      if (m_content != null)
         {
         int start = 0;
         for (int i = 0; i < m_content.length(); i++)
            {
            final char c = m_content.charAt(i);
            if (c == '\n' || c == '\r')
               {
               lines.add(m_content.substring(start, i));
               if (c == '\r' && i + 1 < m_content.length() && m_content.charAt(i + 1) == '\n')
                  i++;
               start = i + 1;
               }
            }
         if (start < m_content.length())
            lines.add(m_content.substring(start));
         }
      return (String[]) lines.toArray(new String[lines.size()]);
      }

   /**
    * Reads the file.
    */
   public void load() throws IOException
      {
      final InputStream in = new FileInputStream(m_file);
      try
         {
         load(in);
         }
      finally
         {
         in.close();
         }
      }

   /**
    * Reads the stream to its end; the stream is not closed.
    */
   public void load(final InputStream in) throws IOException
      {
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      final byte[] bytes = new byte[8192];
      int count;
      while ((count = in.read(bytes)) != -1)
         buffer.write(bytes, 0, count);
      m_content = buffer.toString(ENCODING);
      }

   /**
    * Writes the content to the file; null content gives an empty file.
    */
   public void store() throws IOException
      {
      final OutputStream out = new FileOutputStream(m_file);
      try
         {
         if (m_content != null)
            out.write(m_content.getBytes(ENCODING));
         }
      finally
         {
         out.close();
         }
      }

   private File m_file;

   private String m_content;
   }
