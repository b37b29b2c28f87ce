package com.norsanor.ibo.schemagen.model;

/** Persistent test class; its metadata is in package.jdo. */
public class Customer {
  private String name;
}
