package com.norsanor.ibo.verifier.example.good;

/** Example persistent subclass of Book; Book names it in its inheritance metadata. */
public class Novel extends Book {
  private String genre;
}
