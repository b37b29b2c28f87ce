package com.norsanor.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Properties describing the vendor, version and edition, read from the
 * version resource in META-INF.
 */
public class VendorProperties extends Properties {
  private static final long serialVersionUID = 2516583992127114655L;

  public static final String VENDOR_NAME = "VendorName";
  public static final String VERSION_NUMBER = "VersionNumber";
  public static final String EDITION_NAME = "Edition";

  public VendorProperties() {
    // The leading slash resolves the version resource from the classpath root. If it is missing,
    // the stream is null, load throws, and the catch below supplies the defaults.
    InputStream is = VendorProperties.class.getResourceAsStream("/META-INF/intellibo.version");
    try {
      load(is);
    } catch (Exception e) {
      // Fall back to default values if the version resource can't be loaded
      put(VENDOR_NAME, "Example Vendor");
      put(VERSION_NUMBER, "-1");
      put(EDITION_NAME, "internal");
    } finally {
      try {
	if (is != null) {
	  is.close();
	}
      } catch (Exception e) {
	// Ignore exceptions while closing the stream
      }
    }
  }
}
