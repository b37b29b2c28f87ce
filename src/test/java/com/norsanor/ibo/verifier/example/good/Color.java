package com.norsanor.ibo.verifier.example.good;

import com.norsanor.ibo.mapping.Identifiable;

/** Example enumeration value, stored by its id through ColorFactory. */
public class Color implements Identifiable {
  private final Integer id;

  public Color(int id) {
    this.id = new Integer(id);
  }

  public Object getId() {
    return id;
  }
}
