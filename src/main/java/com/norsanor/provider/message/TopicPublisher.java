package com.norsanor.provider.message;

/**
 * The TopicPublisher interface defines the methods to actually send messages to
 * the subscribers of a topic.
 */
public interface TopicPublisher extends MessageProducer {

  void publish(Message message);

  /**
   * In TopicPublisherImpl, a null topic falls back to the publisher's own topic.
   */
  void publish(Topic topic, Message message);
}
