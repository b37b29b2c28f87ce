package com.norsanor.ibo.metadata.jdo.runtime.model;

/** Persistent test class; its metadata is in META-INF/package.jdo. */
public class Customer {
  private String name;
}
