package com.norsanor.ibo.verifier.example.good;

/** Example persistent class: a one-to-one reference and the inverse side of Shelf.books. */
public class Book {
  private String title;
  private Author author;
  private Shelf shelf;
}
