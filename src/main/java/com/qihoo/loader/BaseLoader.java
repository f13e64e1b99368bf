package com.qihoo.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.db.DbManager;
import com.qihoo.db.callback.QueryCallback;
import com.qihoo.entity.BaseEntity;
import com.qihoo.entity.FieldMarker;
import com.qihoo.entity.callback.LoadListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * One table of entities of type T (the subclass's type argument): a row per entity keyed by its
 * _id, a column per public field of a plain type that is not marked with FieldMarker.
 */
public class BaseLoader<T extends BaseEntity> {

    private static final String ID = "_id";

    /** The database the table was made in. */
    private SQLiteDatabase database;
    private Class<T> type;
    private String table;
    private final List<Field> fields = new ArrayList<Field>();

    /**
     * Called by DbManager when it registers the loader, and before use on a database opened
     * again: creates the table if it is new.
     */
    public final void open(SQLiteDatabase db) {
        database = db;
        type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        table = type.getSimpleName();
        fields.clear();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID).append(" TEXT PRIMARY KEY");
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            String column = columnType(field.getType());
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || field.isAnnotationPresent(FieldMarker.class) || column == null) {
                continue;
            }
            fields.add(field);
            sql.append(", ").append(field.getName()).append(' ').append(column);
        }
        db.execSQL(sql.append(')').toString());
    }

    private synchronized SQLiteDatabase db() {
        SQLiteDatabase current = DbManager.getDatabase();
        if (current != database) {
            open(current);
        }
        return current;
    }

    private static String columnType(Class<?> c) {
        if (c == boolean.class || c == int.class || c == long.class || c == short.class || c == byte.class) {
            return "INTEGER";
        } else if (c == float.class || c == double.class) {
            return "REAL";
        } else if (c == String.class) {
            return "TEXT";
        }
        return null;
    }

    /**
     * Hands every stored entity to the listener at once.
     */
    public void loadAll(LoadListener listener) {
        listener.onLoad(queryAll());
    }

    public void loadAll(QueryCallback callback) {
        callback.onQueryResult(queryAll());
    }

    /**
     * Gives the entity its id first if it has none.
     */
    public void insert(T entity) {
        if (entity.getId() == null) {
            try {
                Method generateId = BaseEntity.class.getDeclaredMethod("generateId");
                generateId.setAccessible(true);
                generateId.invoke(entity);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        db().insertWithOnConflict(table, null, values(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(T entity) {
        db().update(table, values(entity), ID + "=?", new String[]{entity.getId()});
    }

    public void delete(T entity) {
        db().delete(table, ID + "=?", new String[]{entity.getId()});
    }

    private ContentValues values(T entity) {
        ContentValues values = new ContentValues();
        values.put(ID, entity.getId());
        try {
            for (Field field : fields) {
                Object value = field.get(entity);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private List<T> queryAll() {
        List<T> result = new ArrayList<T>();
        Cursor cursor = db().query(table, null, null, null, null, null, null);
        try {
            Field idField = BaseEntity.class.getDeclaredField(ID);
            idField.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = type.newInstance();
                idField.set(entity, cursor.getString(cursor.getColumnIndex(ID)));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    Class<?> c = field.getType();
                    if (cursor.isNull(index)) {
                        continue;
                    } else if (c == boolean.class) {
                        field.setBoolean(entity, cursor.getInt(index) != 0);
                    } else if (c == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else if (c == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else if (c == short.class) {
                        field.setShort(entity, cursor.getShort(index));
                    } else if (c == byte.class) {
                        field.setByte(entity, (byte) cursor.getInt(index));
                    } else if (c == float.class) {
                        field.setFloat(entity, cursor.getFloat(index));
                    } else if (c == double.class) {
                        field.setDouble(entity, cursor.getDouble(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
