package com.norsanor.ibo.e2e.model;

/** Persistent subclass of Order in a table of its own; metadata in package.jdo. */
public class SpecialOrder extends Order {
  private double discount;

  public SpecialOrder() {
  }

  public SpecialOrder(String code, int quantity, double discount) {
    super(code, quantity);
    this.discount = discount;
  }

  public double getDiscount() {
    return discount;
  }
}
