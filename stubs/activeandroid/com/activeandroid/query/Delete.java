// Stand-in for ActiveAndroid's Delete query: new Delete().from(Model.class)[.where(..)].execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
