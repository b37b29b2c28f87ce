package com.norsanor.ibo.metadata.jdo.runtime.model;

import java.util.List;

/** Persistent test class; its metadata is in Order.jdo. */
public class Order {
  private String code;
  private Customer customer;
  private List items;
}
