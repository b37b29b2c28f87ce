package com.norsanor.provider.message;

/**
 * The MessageProducer interface is the common interface implemented by all
 * message producing interfaces.
 */
public interface MessageProducer {
}
