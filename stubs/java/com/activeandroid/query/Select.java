// Stand-in for ActiveAndroid's Select: new Select().from(Model.class).execute() reads all rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
