// Stand-in for ActiveAndroid's Select query: new Select().from(Model.class)[.where(..)][.orderBy(..)].execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
