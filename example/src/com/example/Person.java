package com.example;

/** A persistent class; its metadata is in package.jdo beside it. */
public class Person {

  private String name;
  private int age;

  public Person() {
  }

  public Person(String name, int age) {
    this.name = name;
    this.age = age;
  }

  public String getName() {
    return name;
  }

  public int getAge() {
    return age;
  }

  public String toString() {
    return name + " (" + age + ")";
  }
}
