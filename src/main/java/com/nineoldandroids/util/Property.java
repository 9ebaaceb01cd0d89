/*
 * Base for a named accessor of a value of type V on an object of type T. Subclasses must implement
 * get, while set throws UnsupportedOperationException unless overridden.
 */
package com.nineoldandroids.util;

public abstract class Property<T, V> {
	private final String mName;
	private final Class<V> mType;

	public Property(Class<V> type, String name) {
		mName = name;
		mType = type;
	}

	public String getName() {
		return mName;
	}

	abstract public V get(T object);

	public void set(T object, V value) {
		throw new UnsupportedOperationException("Property " + getName()
				+ " is read-only");
	}
}
