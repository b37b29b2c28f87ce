package com.norsanor.ibo.metadata.jdo.runtime.model;

/** Persistent test class; its metadata is in package.jdo. */
public class OrderItem {
  private int quantity;
}
