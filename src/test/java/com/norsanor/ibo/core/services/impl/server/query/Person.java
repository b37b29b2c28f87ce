package com.norsanor.ibo.core.services.impl.server.query;

/**
 * Mapped by QueryFixture to table PERSON.
 */
public class Person {
	public int id;
	public String name;
	public int age;
	public Address address;

	public Person(String name, int age) {
		this.name = name;
		this.age = age;
	}
}
