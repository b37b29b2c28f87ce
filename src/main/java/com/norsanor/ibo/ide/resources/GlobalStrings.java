/*
 * Gives central access to the IDE's resource strings, version information and application images.
 * Text and image names are looked up through Strings with this class as the key. Version data
 * comes from a properties-format version.txt, read either from a given file path or from the class
 * path root. Each version reader swallows errors and falls back to an empty string, except that
 * the path-based getVersionFull returns null when the file has no version key.
 */
package com.norsanor.ibo.ide.resources;

import com.norsanor.ui.ImageLoader;
import com.norsanor.util.Strings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.ImageIcon;

public final class GlobalStrings {

    /**
     * Delegates the lookup to Strings with GlobalStrings as the anchor class.
     */
    public static String getString(String key) {
        return Strings.getString(GlobalStrings.class, key);
    }

    /**
     * Load the version information from file specified in parameter.
     * @param versionTXTFilePath the path and file name of version.txt file.
     * @return the "version" property of the file
     */
    public static String getVersionFull(String versionTXTFilePath) {
        // Starts empty, so a missing or unreadable file yields an empty string; each Exception is
        // swallowed.
        String result = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(versionTXTFilePath);
            if (fis != null) {
                Properties props = new Properties();
                props.load(fis);
                result = props.getProperty("version");
                fis.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // Closing again in finally releases the stream when load throws before the close
            // inside the try.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }


    public static String getVersionFull() {
        String result = "";
        InputStream in;
        try {
            in = new GlobalStrings().getClass().getResourceAsStream("/version.txt");
            // getResourceAsStream returns null when /version.txt is not at the class path root,
            // which leaves the empty default.
            if (in != null) {
                Properties p = new Properties();
                p.load(in);
                result = p.getProperty("version");
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Properties.getProperty gives null for an absent key; that null is mapped back to an
        // empty string here.
        if (result != null)
            return result;
        else
            return "";
    }

    public static String getVersionShort() {
        String result = "";
        InputStream in;
        try {
            in = new GlobalStrings().getClass().getResourceAsStream("/version.txt");
            if (in != null) {
                Properties p = new Properties();
                p.load(in);
                result = p.getProperty("version");
                if (result != null) {
                    // Cuts at the second dot. 1.2.3 gives 1.2, while 1.2 or 7 has no second dot,
                    // so indexOf returns -1 and the result is empty.
                    int idx = result.indexOf('.');
                    idx = result.indexOf('.', idx + 1);
                    if (idx > 0) {
                        result = result.substring(0, idx);
                    } else {
                        result = "";
                    }
                } else {
                    result = "";
                }
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getVersionEdition() {
        String result = "";
        InputStream in;
        try {
            in = new GlobalStrings().getClass().getResourceAsStream("/version.txt");
            if (in != null) {
                Properties p = new Properties();
                p.load(in);
                result = p.getProperty("edition");
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An absent edition key becomes an empty string.
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static String getVersionEdition(String versionTXTFilePath) {
        String result = "";
        FileInputStream fis = null;
        try {
            // Reads the given file instead of the class path resource; errors are ignored and
            // leave the empty result.
            fis = new FileInputStream(versionTXTFilePath);
            if (fis != null) {
                Properties props = new Properties();
                props.load(fis);
                result = props.getProperty("edition");
                fis.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        if (result == null) {
            result = "";
        }
        return result;
    }

    public static ImageIcon getApplicationIcon() {
        // The application.icon value names the image that ImageLoader loads relative to
        // GlobalStrings.class.
        return ImageLoader.getImage(Strings.getString(GlobalStrings.class, "application.icon"), GlobalStrings.class);
    }

    public static String getApplicationIconName() {
        return Strings.getString(GlobalStrings.class, "application.icon");
    }

    public static ImageIcon createVersionImage() {
        // Loads the image the same way as the application icon, using the splashImage key.
        return ImageLoader.getImage(Strings.getString(GlobalStrings.class, "splashImage"), GlobalStrings.class);
    }
}
