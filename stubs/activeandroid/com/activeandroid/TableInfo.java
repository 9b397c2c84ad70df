// Part of the ActiveAndroid stand-in: maps a Model class to its table. The table is named after
// the class's simple name, has an "Id" INTEGER PRIMARY KEY AUTOINCREMENT key and one column per
// @Column field (fields of superclasses up to Model included).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {

    static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final Map<String, Field> mColumns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        // The table name here is always the simple class name, whereas ActiveAndroid takes it from
        // a @Table annotation when the class has one.
        mName = type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = column.name().length() > 0 ? column.name() : field.getName();
                if (!mColumns.containsKey(name)) {
                    sqlType(field.getType()); // rejects unsupported types early
                    field.setAccessible(true);
                    mColumns.put(name, field);
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String getName() {
        return mName;
    }

    /** Rows matching where (may be null) with its values bound, in the given order (may be null). */
    public <T extends Model> List<T> select(String where, String[] args, String orderBy) {
        SQLiteDatabase db = ActiveAndroid.getDatabase(this);
        Cursor cursor = db.query(mName, null, where, args, null, null, orderBy);
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(this.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Deletes the rows matching where (all rows when null); returns how many. */
    public int delete(String where, String[] args) {
        return ActiveAndroid.getDatabase(this).delete(mName, where, args);
    }

    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : mColumns.entrySet()) {
            sql.append(", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
        }
        db.execSQL(sql.append(')').toString());
        // A table made by an older model keeps its rows and gets the columns it lacks.
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + mName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, Field> e : mColumns.entrySet()) {
            if (!existing.contains(e.getKey())) {
                db.execSQL("ALTER TABLE " + mName + " ADD COLUMN " + e.getKey() + " "
                        + sqlType(e.getValue().getType()));
            }
        }
    }

    Long save(Model model) {
        SQLiteDatabase db = ActiveAndroid.getDatabase(this);
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                put(values, e.getKey(), e.getValue().getType(), e.getValue().get(model));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Long id = model.getId();
        // ActiveAndroid updates whenever the id is set, so nothing is written when no row has that
        // id; here an update that matches no row falls through to an insert, which gives the
        // object a new id.
        if (id != null && db.update(mName, values, ID + "=?", new String[]{String.valueOf(id)}) > 0) {
            return id;
        }
        // new object, or its row is gone: insert it
        long newId = db.insert(mName, null, values);
        model.setId(newId == -1 ? null : Long.valueOf(newId));
        return model.getId();
    }

    void delete(Model model) {
        if (model.getId() != null) {
            delete(ID + "=?", new String[]{String.valueOf(model.getId())});
            model.setId(null);
        }
    }

    <T extends Model> T load(long id) {
        List<T> list = select(ID + "=?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> T fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                int index = cursor.getColumnIndex(e.getKey());
                if (index >= 0) {
                    read(cursor, index, e.getValue(), model);
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot load " + mName, e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        // ActiveAndroid also stores fields such as Date, enums, byte arrays and Model references
        // through its type serializers; here any type outside these groups is refused, and the
        // check runs when the TableInfo is first built.
        throw new IllegalArgumentException("unsupported column type " + type.getName());
    }

    private static void put(ContentValues values, String column, Class<?> type, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (type == String.class) {
            values.put(column, (String) value);
        } else if (type == int.class || type == Integer.class) {
            values.put(column, (Integer) value);
        } else if (type == long.class || type == Long.class) {
            values.put(column, (Long) value);
        } else if (type == double.class || type == Double.class) {
            values.put(column, (Double) value);
        } else if (type == float.class || type == Float.class) {
            values.put(column, (Float) value);
        } else {
            values.put(column, ((Boolean) value) ? 1 : 0);
        }
    }

    private static void read(Cursor cursor, int index, Field field, Object target)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(target, null);
            }
        } else if (type == String.class) {
            field.set(target, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(target, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(target, cursor.getLong(index));
        } else if (type == double.class || type == Double.class) {
            field.set(target, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(target, cursor.getFloat(index));
        } else {
            field.set(target, cursor.getInt(index) != 0);
        }
    }
}
