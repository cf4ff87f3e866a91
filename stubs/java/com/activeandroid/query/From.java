// Stand-in for ActiveAndroid's From: execute() loads every row of the model's table.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.util.List;

public class From {
    private final Class<? extends Model> type;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        // Always ordered by Id here; ActiveAndroid adds no order without orderBy.
        try (Cursor cursor = Model.database(type).query(type.getAnnotation(Table.class).name(),
                null, null, null, null, null, "Id")) {
            return (List<T>) Model.load(type, cursor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
