package com.norsanor.ibo.e2e.model;

/** Persistent element of Customer.orders, with a type column for its subclass; metadata in package.jdo. */
public class Order {
  private String code;
  private int quantity;

  public Order() {
  }

  public Order(String code, int quantity) {
    this.code = code;
    this.quantity = quantity;
  }

  public String getCode() {
    return code;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }
}
