// Stands in for the ORM library the app was built with (not available): this is its column annotation.
package com.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column named after the field. An empty type is taken from the field's Java
 * type (String text, whole numbers and booleans integer, Set of strings a JSON array as text).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String type() default "";

    boolean longText() default false;
}
