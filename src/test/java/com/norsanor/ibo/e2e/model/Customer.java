package com.norsanor.ibo.e2e.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistent class of the runtime's end-to-end tests: simple fields, a reference and a collection,
 * with a version column; its metadata is in package.jdo. The tests enhance it (see E2E).
 */
public class Customer {
  private String name;
  private int age;
  private Address address;
  private List orders = new ArrayList();

  public Customer() {
  }

  public Customer(String name, int age, Address address) {
    this.name = name;
    this.age = age;
    this.address = address;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getAge() {
    return age;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public Address getAddress() {
    return address;
  }

  public List getOrders() {
    return orders;
  }
}
