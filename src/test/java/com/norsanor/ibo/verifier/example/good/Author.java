package com.norsanor.ibo.verifier.example.good;

/** Example persistent class for the verifier (metadata in package.jdo, table in example.sql). */
public class Author {
  private String name;
}
