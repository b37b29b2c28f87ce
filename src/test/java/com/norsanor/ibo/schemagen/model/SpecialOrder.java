package com.norsanor.ibo.schemagen.model;

/** Persistent subclass of Order in a table of its own; its metadata is in package.jdo. */
public class SpecialOrder extends Order {
  private double discount;
}
