package com.norsanor.ibo.schemagen.model;

import java.util.List;

/**
 * Persistent test class with a reference, a collection, a version column and a type column for
 * its subclass; its metadata is in package.jdo.
 */
public class Order {
  private String code;
  private Customer customer;
  private List items;
}
