package com.norsanor.provider.message;

/**
 * The MessageConsumer interface implements a message consumer - the
 * client-side endpoint for a destination. Received messages are handed to the
 * registered MessageListener.
 */
public interface MessageConsumer {

  /**
   * The listener receives every message delivered to this consumer.
   */
  void setMessageListener(MessageListener messageListener);

  MessageListener getMessageListener();
}
