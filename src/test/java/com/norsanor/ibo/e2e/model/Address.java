package com.norsanor.ibo.e2e.model;

/** Persistent class referenced by Customer, with a timestamp column; metadata in package.jdo. */
public class Address {
  private String city;

  public Address() {
  }

  public Address(String city) {
    this.city = city;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }
}
