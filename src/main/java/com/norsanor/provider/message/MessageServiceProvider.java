package com.norsanor.provider.message;

import com.norsanor.provider.Provider;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The MessageServiceProvider interface defines some methods helping the plugins
 * working with a message service in the Workbench.
 */
public interface MessageServiceProvider extends Provider {

  /**
   * Lookup key for this service, used with getProvider like PropertyServiceProvider.SERVICE_NAME.
   */
  final static String SERVICE_NAME = "message_service";

  void setStatusBarString(String statusString, Color color);

  PluginMessage printMessage(String pluginId, PluginMessage message, Icon icon);
}
