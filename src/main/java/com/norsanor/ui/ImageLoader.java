package com.norsanor.ui;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Simple class to load images for AWT and Swing components.
 * Images are loaded as resources through a ClassLoader and can be
 * kept in a cache. If an image cannot be found, a failsafe image
 * is loaded instead.
 */
public class ImageLoader {
    /**
     * Flag to enable/disalbe debug output.
     */
    private static final boolean DEBUG = false;

    /**
     * Flag value to disalbe image cache functionality.
     */
    public static final int CACHE_NONE   = 0;
    /**
     * Flag value to user cache functionality.
     * System cache mean that image is stored in cache with java.lang.ref.SoftReference
     * so that it can be garbage colected by java VM. So let JVM decide when
     * do release this needed resources. After release only way how to get it 
     * is to load it again from its location resource.
     */
    public static final int CACHE_SYSTEM = 1;
    /**
     * Flag to store all images inside internal cache.
     */
    public static final int CACHE_ALL    = 3;
    /**
     * Cache map holding images through soft references.
     */
    private Map systemCache = new HashMap(10, 10);
    /**
     * Full cache map
     */
    private Map allCache = new HashMap(10, 10);
    /**
     * Reference to failsave icon.
     */
    private static final String FAIL_SAVE_IMAGE
        = "/com/norsanor/ui/icons/failsafe.gif"; //$NON-NLS-1$
    /**
     * Shared loader instance used by the static methods.
     */
    private static ImageLoader sharedLoader;

    /**
     * Loads image with system like path. The context ClassLoader of the
     * current thread is tried first; if that yields no image, the
     * ClassLoader of this class is used.
     * 
     * @param imagePath
     * @return Icon
     */
    public static ImageIcon getImage(String imagePath) {
        // Because loadImage substitutes the failsafe image, the class's own loader is tried only
        // when even the failsafe cannot be loaded through the context loader, for example when
        // that loader is null.
        ImageIcon imageIcon = getImage(imagePath, Thread.currentThread()
                .getContextClassLoader());
        if (imageIcon != null) return imageIcon;
        return getImage(imagePath, ImageLoader.class.getClassLoader());
    }
    /**
     * Loads image with the ClassLoader of the given object's class.
     * @param imagePath Rerlative path to image or resource
     * @param theObject Object whose class loader is used
     * @return Icon
     */
    public static ImageIcon getImage(String imagePath, Object theObject) {
        return getImage(imagePath, theObject.getClass());
    }
    /**
     * Loads image with the ClassLoader of the given class.
     * @param imagePath Relative path to image or resource
     * @param theClass Class whose class loader is used
     * @return Icon
     */
    public static ImageIcon getImage(String imagePath, Class theClass) {
        return getImage(imagePath, theClass.getClassLoader());
    }
    /**
     * Loads image with the given ClassLoader using the system cache.
     * @param imagePath Relative path to image or resource
     * @param classLoader ClassLoader to use
     * @return Icon
     */
    public static ImageIcon getImage(String imagePath, ClassLoader classLoader) {
        // Created on first use and shared by all static methods, so they share one cache.
        if (sharedLoader == null) {
            sharedLoader = new ImageLoader();
        }
        return sharedLoader.loadImage(imagePath, classLoader, CACHE_SYSTEM);
    }

    /**
     * 
     * @param imagePath Relative path to resource
     * @param classLoader Classloder to use
     * @param cacheAlgo Caching algorithm
     * @return Image icon of loaded resource
     */
    public ImageIcon loadImage(String imagePath, ClassLoader classLoader,
            int cacheAlgo) {
        // A missing image is replaced by the failsafe image; null is returned only if that fails
        // too.
        ImageIcon imageIcon = loadImageInternal(imagePath, classLoader, cacheAlgo);
        if (imageIcon == null) {
            imageIcon = loadImageInternal(FAIL_SAVE_IMAGE, classLoader, cacheAlgo);
        }
        return imageIcon;
    }

    /**
     * Shortcut for method call:
     * loadImage(imagePath, classLoader, CACHE_SYSTEM)
     * 
     * @param imagePath Relative path to resource
     * @param classLoader Classloder to use
     * @return Image icon of loaded resource
     */
    public ImageIcon loadImage(String imagePath, ClassLoader classLoader) {
        return loadImage(imagePath, classLoader, CACHE_SYSTEM);
    }
    
    /**
     * Load image from specified location and with specified ClassLoader.
     * @param image Image location relative to specified ClassLoader
     * @param classLoader ClassLoader to use
     * @param cacheAlgo Caching push out algorithm
     * @return Image
     */
    private ImageIcon loadImageInternal(String image, ClassLoader classLoader,
            int cacheAlgo) {
        ImageIcon imageIcon = null;

        // Both caches are read whatever cacheAlgo is, and they are keyed by path alone, so a
        // cached image is returned even for a different classLoader. A cleared soft reference
        // gives null here and the image is loaded again.
        SoftReference sr = (SoftReference) systemCache.get(image);
        if (sr != null) imageIcon = (ImageIcon) sr.get();
        if (imageIcon == null) {
            imageIcon = (ImageIcon) allCache.get(image);
            if (imageIcon == null) {
                try {
                    URL url = null;
                    // Try the name as given first
                    url = classLoader.getResource(image);
                    if (url == null && image.startsWith("/")) {
                        // A class loader takes names without a leading '/', so try without it
                        url = classLoader.getResource(image.substring(1));
                    }
                    
                    // When neither lookup finds the resource, url is null, the constructor throws
                    // and the catch leaves imageIcon null.
                    imageIcon = new ImageIcon(url);
                    // CACHE_ALL is compared by equality, not as a bit mask; CACHE_NONE and any
                    // other value store nothing.
                    if (cacheAlgo == CACHE_SYSTEM) {
                        sr = new SoftReference(imageIcon);
                        systemCache.put(image, sr);
                    } else if (cacheAlgo == CACHE_ALL) {
                        allCache.put(image, imageIcon);
                    }
                } catch (Exception ex) {
                }
            }
        }
        return imageIcon;
    }

}
