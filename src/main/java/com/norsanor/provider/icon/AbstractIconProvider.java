package com.norsanor.provider.icon;

import com.norsanor.ui.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Every subclass shares one static image map, so an image registered by one provider is visible
 * through all of them.
 */
public class AbstractIconProvider implements IconProvider {

  private static Map images = new HashMap();

  /**
   * Register information about image in the map of images.
   * @param imageMetaData
   */
  protected void registerImageMetaData(ImageMetaData imageMetaData) {
    // A later registration under the same image name replaces the earlier metadata.
    this.images.remove(imageMetaData.getImageName());
    this.images.put(imageMetaData.getImageName(), imageMetaData);
  }

  /**
   * Searches for meta information about image in the map
   * @param iconName name of the image registered in the map
   * @return metadata for image
   */
  private ImageMetaData getImageMetaData(String iconName) {
    return (ImageMetaData) this.images.get(iconName);
  }

  /**
   * Returns icon for name. Of course the icon must be registered in the map first.
   * @param iconName name of the registered icon
   * @return icon of specified name or null if there is no icon registered for such a name
   */
  public ImageIcon getImageIcon(String iconName) {
    ImageMetaData imageMetaData = getImageMetaData(iconName);
    if (imageMetaData != null) {
      return imageMetaData.getImageIcon();
    }
    return null;
  }

  /**
   * Returns icon for name. Of course the icon must be registered in the map first.
   * @param iconName name of the registered icon
   * @return icon of specified name or null if there is no icon registered for such a name
   */
  public Icon getIcon(String iconName) {
    ImageMetaData imageMetaData = getImageMetaData(iconName);
    if (imageMetaData != null) {
      return imageMetaData.getIcon();
    }
    return null;
  }

  /**
   * Provides icon for public static contant defined in the class. Same as passing value of the constant as 
   * a parameter to the getIcon method.
   * @param fieldName name of the public static field
   * @return Icon for image stored in the field or null if there do not exist such a field in the class
   */
  public Icon getIconForName(String fieldName) {
    try {
      // get(null) reads the static value; a missing or inaccessible field gives null rather than
      // an exception.
      return getIcon( (String) this.getClass().getField(fieldName).get(null));
    } catch (SecurityException ex) {
      return null;
    } catch (NoSuchFieldException ex) {
      return null;
    } catch (IllegalArgumentException ex) {
      return null;
    } catch (IllegalAccessException ex) {
      return null;
    }
  }

  /**
   * Provides imageIcon for public static contant defined in the class. Same as passing value of the constant as 
   * a parameter to the getImageIcon method.
   * @param fieldName name of the public static field
   * @return imageIcon for image stored in the field or null if there do not exist such a field in the class
   */
  public ImageIcon getImageIconForName(String fieldName) {
    try {
      return getImageIcon( (String) this.getClass().getField(fieldName).get(null));
    } catch (SecurityException ex) {
      return null;
    } catch (NoSuchFieldException ex) {
      return null;
    } catch (IllegalArgumentException ex) {
      return null;
    } catch (IllegalAccessException ex) {
      return null;
    }
  }
  
  /**
   * This class represents information stored about image.
   */
  public class ImageMetaData {

    private String imageName;
    private String publicImageName;
    private String imagePath;
    private Icon icon;
    private ImageIcon iconImage;

    public Icon getIcon() {
      // Loaded from imagePath on first use and cached, so later calls return the same object.
      if (icon == null) {
        icon = ImageLoader.getImage(imagePath);
      }
      return icon;
    }

    public ImageIcon getImageIcon() {
      if ((iconImage == null) && (imagePath != null)) {
        iconImage = ImageLoader.getImage(imagePath);
      }
      return iconImage;
    }

    public ImageMetaData(String imageName, String publicImageName, ImageIcon imageIcon) {
      super();
      // All three arguments must be non-null; otherwise nothing is stored and
      // IllegalArgumentException is thrown.
      if ( (imageName != null) && (imageIcon != null) && (publicImageName != null)) {
        this.publicImageName = publicImageName;
        this.imageName = imageName;
        this.icon = imageIcon;
        this.iconImage = imageIcon;
      } else {
        throw new IllegalArgumentException("Name, public name and externalIcon of the image must not be null");
      }
    }

    public ImageMetaData(String imageName, String publicImageName, Icon imageIcon) {
      if ( (imageName != null) && (imageIcon != null) && (publicImageName != null)) {
        this.publicImageName = publicImageName;
        this.imageName = imageName;
        // An ImageIcon argument is also returned by getImageIcon.
        this.icon = imageIcon;
        if (imageIcon instanceof ImageIcon) {
          this.iconImage = (ImageIcon)imageIcon;
        }
      } else {
        throw new IllegalArgumentException("Name, public name and externalIcon of the image must not be null");
      }
    }

    /**
     * With a path, the image is not read here but on the first getIcon or getImageIcon call.
     */
    public ImageMetaData(String imageName, String publicImageName, String imagePath) {
      if ( (imageName != null) && (imagePath != null) && (publicImageName != null)) {
        this.publicImageName = publicImageName;
        this.imageName = imageName;
        this.imagePath = imagePath;
      } else {
        throw new IllegalArgumentException("Name, public name and path of the image must not be null");
      }
    }

    public String getImageName() {
      return imageName;
    }

    public void setImageName(String imageName) {
      this.imageName = imageName;
    }

    public String getImagePath() {
      return imagePath;
    }

    public void setImagePath(String imagePath) {
      this.imagePath = imagePath;
    }

    public String getPublicImageName() {
      return publicImageName;
    }

    public void setPublicImageName(String publicImageName) {
      this.publicImageName = publicImageName;
    }
  }

  public String getProviderName() {
    return IconProvider.SERVICE_NAME;
  }

  /**
   * Returns the shared static map itself, keyed by image name, so changes to it affect every
   * provider.
   */
  public Map getAllImageMetaData() {
    return images;
  }

}
