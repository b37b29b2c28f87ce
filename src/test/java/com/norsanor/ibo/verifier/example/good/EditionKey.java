/*
 * Compares and hashes by String.valueOf(isbn), so a null isbn equals another null isbn and hashes
 * like the text null.
 */
package com.norsanor.ibo.verifier.example.good;

import java.io.Serializable;

/** Object id class of Edition. */
public class EditionKey implements Serializable {
  public String isbn;

  public boolean equals(Object obj) {
    return obj instanceof EditionKey && String.valueOf(isbn).equals(String.valueOf(((EditionKey) obj).isbn));
  }

  public int hashCode() {
    return String.valueOf(isbn).hashCode();
  }
}
