package com.norsanor.ibo.verifier.example.good;

/** Example value class, stored aggregated into the columns of its owner. */
public class Price {
  private int amount;
  private String currency;
}
