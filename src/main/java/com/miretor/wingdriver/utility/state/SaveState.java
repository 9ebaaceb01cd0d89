package com.miretor.wingdriver.utility.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Serializable field of a ui.BaseFragment that is kept in the saved instance state and
 * given back when the screen is recreated.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SaveState {
}
