package com.norsanor.provider.message;

import com.norsanor.message.ToolMessage;

import java.util.List;

import javax.swing.Icon;

/**
 * The PluginMessage interface defines the contract for the messages printed by
 * a plugin in the Workbench.
 */
public interface PluginMessage extends ToolMessage {

  void setText(String messageText);

  String getText();

  /**
   * Messages nest: setParent, addChild and removeChild together maintain a tree of plugin
   * messages.
   */
  void setParent(PluginMessage message);

  PluginMessage getParent();

  List getChildren();

  void addChild(PluginMessage childMessage);

  PluginMessage removeChild(PluginMessage childMessage);

  Icon getIcon();
}
