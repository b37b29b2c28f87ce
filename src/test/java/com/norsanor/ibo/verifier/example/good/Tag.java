package com.norsanor.ibo.verifier.example.good;

/** Example persistent class; element type of Shelf.tags. */
public class Tag {
  private String name;
}
