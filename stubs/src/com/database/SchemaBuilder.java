// Stands in for the ORM library the app was built with (not available): CREATE TABLE from a model
// class's annotations.
package com.database;

import java.lang.reflect.Field;

public final class SchemaBuilder {
    private final EntityMapping mapping;

    private SchemaBuilder(EntityMapping mapping) {
        this.mapping = mapping;
    }

    public static SchemaBuilder forClass(Class<?> cls) {
        return new SchemaBuilder(EntityMapping.of(cls));
    }

    public String build() {
        final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mapping.table).append(" (");
        boolean first = true;
        for (Field field : mapping.fields) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(field.getName()).append(' ').append(mapping.sqlType(field));
            if (mapping.isAutoId(field)) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        if (!mapping.autoIncrement && mapping.keys.length > 0) {
            sql.append(", PRIMARY KEY (").append(String.join(", ", mapping.keys)).append(')');
        }
        return sql.append(')').toString();
    }
}
