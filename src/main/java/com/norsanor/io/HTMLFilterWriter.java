package com.norsanor.io;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

/**
 * Tato třída je zodpovědná za nahrazení reprezentací speciálních
 * znaků jako &nbsp; když jsou zapisovány do výstupního proudu HTML stránky.
 *
 */
public class HTMLFilterWriter extends FilterWriter
   {

   /**
    * Konstruktor
    *
    * @param  out   - timto writerem bude filtrován
    */
   public HTMLFilterWriter(final Writer out)
      {
      super(out);

      // The character table is static and built by the first instance. Later instances reuse it.
      createCharacterList();
      }

   /**
    * Uloží do výstupního proudu znak, případně jeho HTML reprezentaci.
    *
    * @param  c                                tento znak zpracuje
    * @exception  IOException                  jestliže výstupní proud není
    *      aktivní
    */
   public void write(int c)
      throws IOException
      {
      // Keys are Integer, so the char code must be boxed as Integer; a Character key would never
      // match. Codes not in the table pass through unchanged.
      Object result = characters.get(new Integer(c));
      if (result != null)
         {
         out.write((String) result);
         }
      else
         {
         out.write((char) c);
         }
      }


   /**
    * Pole znakù. Vstupní parametry jsou stejné jako u
    * <I>write(String, int, int)</I> metody.
    *
    * @param  cbuf                             znaky pro filtrování
    * @param  off                              odposud se zpracovává
    * @param  len                              počet znaků pro zpracování
    * @exception  IOException                  jestliže psaní do výstupního
    *      proudu selže.
    */
   public void write(final char[] cbuf, final int off, final int len)
            throws IOException
      {
      // Every char is routed through write(int) so that each one is looked up in the table.
      for (int i = off; i < off + len; i++)
         {
         write(cbuf[i]);
         }
      }


   /**
    * Řetězec. Filtruje zadaný úsek řetězce.
    *
    * @param  str                              řetězec pro filtrování
    * @param  off                              odposud se zpracovává
    * @param  len                              počet znaků pro zpracování
    * @exception  IOException                  jestliže psaní do výstupního
    *      proudu selže.
    */
   public void write(final String str, final int off, final int len)
            throws IOException
      {
      // A null or empty string writes nothing, even when len is above zero. Otherwise off and len
      // must lie inside the string, or getChars throws.
      if ((str != null) && (str.length() > 0))
         {
         char[] str_arr = new char[len];

         str.getChars(off, off + len, str_arr, 0);

         write(str_arr, 0, str_arr.length);
         }
      }

   /**
    * Filtruje vstupní řetězec.
    *
    * @param value filtrovaný řetězec
    * @return přeformátovaný řetězec
    */
   public static String filter(final String value)
   {
      // Convenience wrapper: filters a whole string into memory, e.g. "a<b" gives "a&lt;b".
      StringWriter sw = new StringWriter();
      HTMLFilterWriter fw = new HTMLFilterWriter(sw);

      try
      {
         fw.write(value);
         // flush is passed through to the StringWriter, so the filtered text is complete before
         // toString.
         fw.flush();

         return sw.toString();
      } catch (IOException e)
      {
         // nereagovat na to - protože ten stringWriter proud
         //                    nemůže nic vyhodit
      }

      // Reached only if the write throws, which a StringWriter target does not do.
      return "";
   }

   /**
    * Používaná čísla znaků s převedenou reprezentací jejich HTML ekvivalentu.
    */
   private static final Object[][] translations = {{
         new Integer('\"'), "&quot;"},
         {new Integer('&'), "&amp;"},
         {new Integer('<'), "&lt;"},
         {new Integer('>'), "&gt;"},
         {new Integer(0xb9), "&sup1;"},
         {new Integer(0xa0), "&nbsp;"},
         {new Integer(0xa1), "&iexcl;"},
         {new Integer(0xa2), "&cent;"},
         {new Integer(0xa3), "&pound;"},
         {new Integer(0xa4), "&curren;"},
         {new Integer(0xa5), "&yen;"},
         {new Integer(0xa6), "&brvbar;"},
         {new Integer(0xa7), "&sect;"},
         {new Integer(0xa8), "&uml;"},
         {new Integer(0xa9), "&copy;"},
         {new Integer(0xaa), "&ordf;"},
         {new Integer(0xab), "&laquo;"},
         {new Integer(0xac), "&not;"},
         {new Integer(0xae), "&reg;"},
         {new Integer(0xaf), "&macr;"},
         {new Integer(0xb0), "&deg;"},
         {new Integer(0xb1), "&plusmn;"},
         {new Integer(0xb2), "&sup2;"},
         {new Integer(0xb3), "&sup3;"},
         {new Integer(0xb4), "&acute;"},
         {new Integer(0xb5), "&micro;"},
         {new Integer(0xb6), "&para;"},
         {new Integer(0xb7), "&middot;"},
         {new Integer(0xb8), "&cedil;"},
         {new Integer(0xba), "&ordm;"},
         {new Integer(0xbb), "&raquo;"},
         {new Integer(0xbc), "&frac14;"},
         {new Integer(0xbd), "&frac12;"},
         {new Integer(0xbe), "&frac34;"},
         {new Integer(0xbf), "&iquest;"},
         {new Integer(0xc0), "&Agrave;"},
         {new Integer(0xc1), "&Aacute;"},
         {new Integer(0xc2), "&Acirc;"},
         {new Integer(0xc3), "&Atilde;"},
         {new Integer(0xc4), "&Auml;"},
         {new Integer(0xc5), "&Aring;"},
         {new Integer(0xc6), "&AElig;"},
         {new Integer(0xc7), "&Ccedil;"},
         {new Integer(0xc8), "&Egrave;"},
         {new Integer(0xc9), "&Eacute;"},
         {new Integer(0xca), "&Ecirc;"},
         {new Integer(0xcb), "&Euml;"},
         {new Integer(0xcc), "&Igrave;"},
         {new Integer(0xcd), "&Iacute;"},
         {new Integer(0xce), "&Icirc;"},
         {new Integer(0xcf), "&Iuml;"},
         {new Integer(0xd0), "&ETH;"},
         {new Integer(0xd1), "&Ntilde;"},
         {new Integer(0xd2), "&Ograve;"},
         {new Integer(0xd3), "&Oacute;"},
         {new Integer(0xd4), "&Ocirc;"},
         {new Integer(0xd5), "&Otilde;"},
         {new Integer(0xd6), "&Ouml;"},
         {new Integer(0xd7), "&times;"},
         {new Integer(0xd8), "&Oslash;"},
         {new Integer(0xd9), "&Ugrave;"},
         {new Integer(0xda), "&Uacute;"},
         {new Integer(0xdb), "&Ucirc;"},
         {new Integer(0xdc), "&Uuml;"},
         {new Integer(0xdd), "&Yacute;"},
         {new Integer(0xde), "&THORN;"},
         {new Integer(0xdf), "&szlig;"},
         {new Integer(0xe0), "&agrave;"},
         {new Integer(0xe1), "&aacute;"},
         {new Integer(0xe2), "&acirc;"},
         {new Integer(0xe3), "&atilde;"},
         {new Integer(0xe4), "&auml;"},
         {new Integer(0xe5), "&aring;"},
         {new Integer(0xe6), "&aelig;"},
         {new Integer(0xe7), "&ccedil;"},
         {new Integer(0xe8), "&egrave;"},
         {new Integer(0xe9), "&eacute;"},
         {new Integer(0xea), "&ecirc;"},
         {new Integer(0xeb), "&euml;"},
         {new Integer(0xec), "&igrave;"},
         {new Integer(0xed), "&iacute;"},
         {new Integer(0xee), "&icirc;"},
         {new Integer(0xef), "&iuml;"},
         {new Integer(0xf0), "&eth;"},
         {new Integer(0xf1), "&ntilde;"},
         {new Integer(0xf2), "&ograve;"},
         {new Integer(0xf3), "&oacute;"},
         {new Integer(0xf4), "&ocirc;"},
         {new Integer(0xf5), "&otilde;"},
         {new Integer(0xf6), "&ouml;"},
         {new Integer(0xf7), "&divide;"},
         {new Integer(0xf8), "&oslash;"},
         {new Integer(0xf9), "&ugrave;"},
         {new Integer(0xfa), "&uacute;"},
         {new Integer(0xfb), "&ucirc;"},
         {new Integer(0xfc), "&uuml;"},
         {new Integer(0xfd), "&yacute;"},
         {new Integer(0xfe), "&thorn;"},
         {new Integer(0xff), "&yuml;"},
         {new Integer(0x2013), "&ndash;"},
         {new Integer(0x2014), "&mdash;"},
         {new Integer(0x2018), "&lsquo;"},
         {new Integer(0x2019), "&rsquo;"},
         {new Integer(0x201c), "&ldquo;"},
         {new Integer(0x201d), "&rdquo;"},
         {new Integer(0x20ac), "&euro;"},
         {new Integer(0x2122), "<SUP><FONT SIZE=\"-1\">TM</FONT></SUP>"}
      };

   /*
    * Tabulka kódů znaků a jejich HTML reprezentací, naplněná
    * ze statického pole translations.
    */
   private static Hashtable characters = null;

   /**
    * Vytvoří transformační tabulku znaků a jejich HTML ekvivalentu.
    */
   private void createCharacterList()
      {
      // Filled once. Entries come from the translations array in its order.
      synchronized (HTMLFilterWriter.class)
      {
      if (characters == null)
         {
         characters = new Hashtable();

         for (int i = 0; i < translations.length; i++)
            {
            // Hashtable.put replaces, so a duplicate code in translations would keep its last
            // entry.
            characters.put(translations[i][0], translations[i][1]);
            }
         }
      }
      }

   }
