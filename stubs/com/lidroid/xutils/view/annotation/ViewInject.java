/*
 * Stand-in for xUtils' @ViewInject annotation (com.lidroid.xutils): not the real library; own code
 * written from this app's callers. Marks an activity field to be filled with findViewById(value)
 * by ViewUtils.inject.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** R.id of the view */
	int value();
}
