package com.norsanor.provider.message;

/**
 * The TopicSubsriber interface defines the contract for the handling of
 * messages for a topic. It is a MessageConsumer that receives messages
 * published on the topic it is registered for.
 */
public interface TopicSubsriber extends MessageConsumer {

}
