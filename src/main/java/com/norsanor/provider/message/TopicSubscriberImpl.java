/*
 * Holds one listener and forwards to it each message the provider delivers; the topic passed to
 * the constructor is not stored.
 */
package com.norsanor.provider.message;

/**
 * The TopicSubscriberImpl implements the MessageConsumer interface.
 */
public class TopicSubscriberImpl implements TopicSubsriber {

  private MessageListener m_messageListener;

  public void setMessageListener(MessageListener messageListener) {
    m_messageListener = messageListener;
  }

  public MessageListener getMessageListener() {
    return m_messageListener;
  }

  protected TopicSubscriberImpl(Topic topic) {
  }

  /**
   * Messages that arrive while no listener is set are dropped.
   */
  protected void receiveMessage(Message message) {
    if (m_messageListener != null) {
      m_messageListener.onMessage(message);
    }
  }
}
