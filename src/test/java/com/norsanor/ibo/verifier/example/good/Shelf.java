package com.norsanor.ibo.verifier.example.good;

import java.util.List;

/** Example persistent class with a one-to-many (books) and a many-to-many (tags) mapping. */
public class Shelf {
  private String label;
  private List books;
  private List tags;
}
