package com.norsanor.provider.message;

/**
 * The MessageListener interface is used by the providers to listen for message
 * arrival.
 */
public interface MessageListener {

  /**
   * In MessageProviderImpl this runs on the publishing thread before publish returns.
   */
  void onMessage(Message message);
}
