// Stand-in for ActiveAndroid's Model: String columns named by @Column, a table named by @Table,
// created when first used, and an Id key.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long id;

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                // Cast to String: other column types fail here, while ActiveAndroid also stores
                // numbers, booleans and dates.
                values.put(field.getAnnotation(Column.class).name(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = getClass().getAnnotation(Table.class).name();
        if (id == null) {
            id = database(getClass()).insert(table, null, values);
        } else {
            database(getClass()).update(table, values, "Id = ?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    public static <T extends Model> List<T> load(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        List<T> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            T model = type.getDeclaredConstructor().newInstance();
            ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name())));
            }
            models.add(model);
        }
        return models;
    }

    public static SQLiteDatabase database(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(type.getAnnotation(Table.class).name()).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", ").append(field.getAnnotation(Column.class).name()).append(" TEXT");
        }
        // Created on first use here; ActiveAndroid creates tables when it initializes.
        ActiveAndroid.database.execSQL(sql.append(")").toString());
        return ActiveAndroid.database;
    }

    /**
     * Only public fields count here; ActiveAndroid also maps non-public annotated fields.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                columns.add(field);
            }
        }
        return columns;
    }
}
