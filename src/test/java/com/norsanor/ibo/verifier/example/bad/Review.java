package com.norsanor.ibo.verifier.example.bad;

/** Example persistent class whose mapped column FTEXT is missing from table TREVIEW. */
public class Review {
  private String text;
}
