/*
 * Sends messages by forwarding them to handleMessage of the provider that created it, using the
 * construction-time topic whenever no other topic is given.
 */
package com.norsanor.provider.message;

/**
 * The TopicPublisherImpl sends messages to the subscribers of a topic through
 * the MessageProviderImpl.
 */
public class TopicPublisherImpl implements TopicPublisher {

  private Topic m_topic;
  private MessageProviderImpl m_messageProviderImpl;

  public void publish(Message message) {
    this.publish(null, message);
  }

  /**
   * publish(m) and publish(null, m) both go to the default topic, while any other topic is
   * delivered by its name regardless of this publisher's own topic.
   */
  public void publish(Topic topic, Message message) {
    if (topic == null) {
      m_messageProviderImpl.handleMessage(m_topic, message);
    }
    else {
      m_messageProviderImpl.handleMessage(topic, message);
    }
  }

  protected TopicPublisherImpl(Topic topic, MessageProviderImpl messageProviderImpl) {
    if (topic == null) {
      throw new IllegalArgumentException("Topic must not be null.");
    }
    if (messageProviderImpl == null) {
      throw new IllegalArgumentException("MessageProviderImpl must not be null.");
    }
    m_topic = topic;
    m_messageProviderImpl = messageProviderImpl;
  }
}
