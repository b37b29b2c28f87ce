package com.norsanor.provider.message;

/**
 * The Topic interface holds the information about where to send messages,
 * which is only the name of the topic.
 */
public interface Topic {

  /**
   * Topics are matched by this name alone, not by object identity.
   */
  String getTopicName();
}
