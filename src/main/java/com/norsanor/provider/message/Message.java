package com.norsanor.provider.message;

/**
 * The Message interface defines the basic message. Messages are sent by a
 * producer and received by any number of consumers.
 */
public interface Message {
}
