/*
 * Narrows the property to Integer values so subclasses receive a primitive int.
 */
package com.nineoldandroids.util;

public abstract class IntProperty<T> extends Property<T, Integer> {

	public IntProperty(String name) {
		super(Integer.class, name);
	}

	public abstract void setValue(T object, int value);

	@Override
	final public void set(T object, Integer value) {
		// Calling intValue on a null Integer throws NullPointerException, so null is never
		// forwarded.
		setValue(object, value.intValue());
	}

}
