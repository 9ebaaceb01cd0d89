package com.miretor.wingdriver.utility.wizard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a wizard step that the steps share: WizardActivity keeps its value (by the
 * field's name) and gives it to each step it shows.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WizardState {
}
