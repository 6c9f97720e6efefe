/*
 * Stand-in for the afinal library: the field annotation read by FinalActivity.
 * Holds only the members the app calls.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an activity field to be set to the view with {@link #id()}; {@link #click()} names a public (View) method to call on click. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";
}
