// Stands in for the ORM library the app was built with (not available): this is its table annotation.
package com.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a model class to a table. Columns are the fields marked with {@link Column}, in this class
 * and its superclasses, each named after its field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();

    /** Field names that make up the primary key. */
    String[] primaryKeys() default {};

    /** With a single integer key: SQLite assigns it on insert and save writes it back. */
    boolean autoIncrement() default false;
}
