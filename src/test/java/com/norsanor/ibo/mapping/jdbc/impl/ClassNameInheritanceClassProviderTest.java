/*
 * Checks how ClassNameInheritanceClassProvider maps subclasses to type ids and back. An id given
 * to the descriptor is used in both directions, a null id falls back to the class's full name, and
 * an unknown id yields null. The provider that a new descriptor hands out uses class names.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;

import org.junit.jupiter.api.Test;

class ClassNameInheritanceClassProviderTest {

	/**
	 * Static nested classes, so their Class objects exist without an outer instance; their full
	 * names contain "$", which is the form the fallback id takes.
	 */
	static class Vehicle {
	}

	static class Car extends Vehicle {
	}

	@Test
	void givenIdsAndClassNamesWorkBothWays() {
		InheritanceDescriptor desc = new InheritanceDescriptor();
		desc.addSubClass(Car.class, "CAR");
		desc.addSubClass(Vehicle.class, null);
		InheritanceClassProvider provider = new ClassNameInheritanceClassProvider();
		// init receives the descriptor before any lookup; its second argument is null here.
		provider.init(desc, null);

		assertEquals("CAR", provider.getIdForClass(Car.class));
		assertSame(Car.class, provider.getClassForId("CAR"));
		assertEquals(Vehicle.class.getName(), provider.getIdForClass(Vehicle.class));
		assertSame(Vehicle.class, provider.getClassForId(Vehicle.class.getName()));
		// An id that was never registered gives null rather than an exception.
		assertNull(provider.getClassForId("TRUCK"));
	}

	@Test
	void theDefaultProviderOfADescriptorUsesClassNames() {
		InheritanceClassProvider provider = new InheritanceDescriptor().getInheritanceClassProvider();

		assertEquals(Car.class.getName(), provider.getIdForClass(Car.class));
		assertSame(Car.class, provider.getClassForId(Car.class.getName()));
	}
}
