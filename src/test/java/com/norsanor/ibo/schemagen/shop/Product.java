package com.norsanor.ibo.schemagen.shop;

/** Persistent test class in the database schema SHOP; its metadata is in package.jdo. */
public class Product {
  private String name;
  private int stock;
}
