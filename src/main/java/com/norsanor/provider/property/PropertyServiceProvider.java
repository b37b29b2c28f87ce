package com.norsanor.provider.property;

import com.norsanor.provider.Provider;

/**
 * The PropertyServiceProvider interface can be used by plugins to store some
 * general string properties.
 */
public interface PropertyServiceProvider extends Provider {

  /**
   * Key passed to getProvider; IboRuntimeInformationProviderImpl looks this service up with it.
   */
  final static String SERVICE_NAME = "property_service";
  final static String IBO_PROPERTY_CATEGORY = "intelliBO";

  /**
   * IboRuntimeInformationProviderImpl treats a null result as no stored value.
   */
  String getProperty(String propertyName);

  void setProperty(String propertyName, String propertyValue);
}
