package com.norsanor.provider.message;

import com.norsanor.provider.Provider;

/**
 * The MessageProvider interface is used as an entry point of the messaging
 * system.
 */
public interface MessageProvider extends Provider {

  /**
   * Value returned by getProviderName of the implementing provider.
   */
  final static String PROVIDER_NAME = "messageprovider";

  /**
   * Publishers and subscribers are bound to the topic passed here.
   */
  TopicPublisher createPublisher(Topic topic);

  TopicSubsriber createSubscriber(Topic topic);

  Topic createTopic(String topicName);
}
