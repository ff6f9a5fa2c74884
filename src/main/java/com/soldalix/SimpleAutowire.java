package com.soldalix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a screen that is filled from its arguments: the value names the argument key.
 * The fields are filled when the screen binds its arguments (IntentExtras.bind, from
 * BaseFragment.onCreate), and the intent helpers put the values under the same keys, in the
 * order the annotated fields are declared.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SimpleAutowire {
    /** The argument key. */
    String value();
}
