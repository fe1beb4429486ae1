// Stands in for the ORM library the app was built with (not available): how one model class maps to
// its table (columns found by reflection, up the class chain).
package com.database;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EntityMapping {
    private static final Map<Class<?>, EntityMapping> CACHE = new ConcurrentHashMap<Class<?>, EntityMapping>();

    final Class<?> type;
    final String table;
    final String[] keys;
    final boolean autoIncrement;
    final List<Field> fields = new ArrayList<Field>();
    private final Map<String, Field> byName = new LinkedHashMap<String, Field>();

    static EntityMapping of(Class<?> cls) {
        EntityMapping mapping = CACHE.get(cls);
        if (mapping == null) {
            mapping = new EntityMapping(cls);
            CACHE.put(cls, mapping);
        }
        return mapping;
    }

    private EntityMapping(Class<?> cls) {
        type = cls;
        Table annotation = null;
        for (Class<?> c = cls; c != null && annotation == null; c = c.getSuperclass()) {
            annotation = c.getAnnotation(Table.class);
        }
        if (annotation == null) {
            throw new IllegalArgumentException(cls.getName() + " has no @Table");
        }
        table = annotation.name();
        keys = annotation.primaryKeys();
        autoIncrement = annotation.autoIncrement();

        final List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                    byName.put(field.getName(), field);
                }
            }
        }
        for (String key : keys) {
            column(key);
        }
    }

    Field column(String name) {
        final Field field = byName.get(name);
        if (field == null) {
            throw new IllegalArgumentException(type.getName() + " has no column " + name);
        }
        return field;
    }

    boolean isAutoId(Field field) {
        return autoIncrement && keys.length > 0 && keys[0].equals(field.getName());
    }

    String sqlType(Field field) {
        final Column column = field.getAnnotation(Column.class);
        if (!column.type().isEmpty()) {
            return column.type().toUpperCase(java.util.Locale.ROOT);
        }
        final Class<?> t = field.getType();
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    Object get(Object item, Field field) {
        try {
            return field.get(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The auto id of item, 0 when not yet assigned. */
    long autoId(Object item) {
        return ((Number) get(item, column(keys[0]))).longValue();
    }

    void setAutoId(Object item, long id) {
        final Field field = column(keys[0]);
        try {
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(item, (int) id);
            } else {
                field.set(item, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    ContentValues toValues(Object item, boolean withAutoId) {
        final ContentValues values = new ContentValues();
        for (Field field : fields) {
            if (!withAutoId && isAutoId(field)) {
                continue;
            }
            final String name = field.getName();
            final Object value = get(item, field);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Collection) {
                values.put(name, new JSONArray((Collection<?>) value).toString());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    /** The value as it is stored, for a WHERE argument. */
    String toArg(Object value) {
        return value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value);
    }

    Object newRow(Cursor cursor) {
        final Object item;
        try {
            final Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            item = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
        for (Field field : fields) {
            final int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            final Class<?> t = field.getType();
            final Object value;
            if (t == String.class) {
                value = cursor.getString(index);
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(index);
            } else if (Collection.class.isAssignableFrom(t)) {
                final Collection<String> collection = List.class.isAssignableFrom(t) ? new ArrayList<String>() : new HashSet<String>();
                try {
                    final JSONArray array = new JSONArray(cursor.getString(index));
                    for (int i = 0; i < array.length(); i++) {
                        collection.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException("bad " + field.getName() + " in " + table, e);
                }
                value = collection;
            } else {
                throw new IllegalArgumentException("unsupported column type " + t.getName() + " of " + field);
            }
            try {
                field.set(item, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return item;
    }
}
