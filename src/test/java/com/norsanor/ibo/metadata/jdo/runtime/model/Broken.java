package com.norsanor.ibo.metadata.jdo.runtime.model;

/** Test class whose Broken.jdo is not valid against the JDO DTD. */
public class Broken {
  private int value;
}
