package com.norsanor.ibo.verifier.example.good;

import com.norsanor.ibo.mapping.EnumFactory;
import com.norsanor.ibo.mapping.Identifiable;

/** Enum factory of Color, named by the enum mapping of Edition.color. */
public class ColorFactory extends EnumFactory {
  protected Identifiable internalGetDefaultObject() {
    return null;
  }
}
