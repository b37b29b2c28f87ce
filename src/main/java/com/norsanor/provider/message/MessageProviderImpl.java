/*
 * Delivers published messages synchronously on the publisher's thread. createSubscriber registers
 * a subscriber in a static map keyed by topic name, and TopicPublisherImpl calls handleMessage,
 * which passes the message to each subscriber of that name in registration order. All state is
 * static and guarded by the class lock, so every instance of this provider shares the same
 * subscribers. Topics match by name alone, and createTopic only wraps the name.
 */
package com.norsanor.provider.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This implementation of the MessageProvider implements a very simple messaging
 * system that delivers published messages synchronously to all subscribers of
 * a topic.
 */
public class MessageProviderImpl implements MessageProvider {

  /**
   * Names of topics that got a publisher, one entry per createPublisher call, so repeated names
   * pile up.
   */
  private static List topicMap = new ArrayList();
  /**
   * Maps a topic name to a List of TopicSubscriberImpl in the order they subscribed.
   */
  private static Map subscriberMap = new HashMap();

  public TopicPublisher createPublisher(Topic topic) {
    synchronized (MessageProviderImpl.class) {
    topicMap.add(topic.getTopicName());
    }
    return new TopicPublisherImpl(topic, this);
  }

  public TopicSubsriber createSubscriber(Topic topic) {
    synchronized (MessageProviderImpl.class) {
    Object subscribers = subscriberMap.get(topic.getTopicName());
    if (subscribers == null) {
      subscribers = new ArrayList();
    }
    subscriberMap.put(topic.getTopicName(), subscribers);
    TopicSubscriberImpl tsi = new TopicSubscriberImpl(topic);
    ((List)subscribers).add(tsi);
    return tsi;
    }
  }

  /**
   * Listeners run while the class lock is held, so a slow listener stalls all other publishing and
   * subscribing.
   */
  protected void handleMessage(Topic topic, Message message) {
    synchronized (MessageProviderImpl.class) {
    Object subscribers = subscriberMap.get(topic.getTopicName());
    if (subscribers != null) {
      Iterator it = ((List)subscribers).iterator();
      while (it.hasNext()) {
        ((TopicSubscriberImpl)it.next()).receiveMessage(message);
      }
    }
    }
  }

  public String getProviderName() {
    return PROVIDER_NAME;
  }

  public Topic createTopic(String topicName) {
    return new TopicImpl(topicName);
  }

  private class TopicImpl implements Topic {

    String m_topicName;

    public TopicImpl(String topicName) {
      m_topicName = topicName;
    }

    public String getTopicName() {
      return m_topicName;
    }
  }
}
