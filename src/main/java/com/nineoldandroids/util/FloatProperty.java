/*
 * Narrows the property to Float values so subclasses write an unboxed primitive float.
 */
package com.nineoldandroids.util;

public abstract class FloatProperty<T> extends Property<T, Float> {

	public FloatProperty(String name) {
		super(Float.class, name);
	}

	public abstract void setValue(T object, float value);

	@Override
	final public void set(T object, Float value) {
		// Auto-unboxing here means a null Float throws NullPointerException before setValue runs.
		setValue(object, value);
	}

}
