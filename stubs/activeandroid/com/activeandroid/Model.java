// Stand-in for ActiveAndroid's Model: a row of the table named after the subclass. The id is
// serialized with the object, so a saved model passed as an Intent extra updates its own row
// when saved again.
package com.activeandroid;

import java.io.Serializable;

public abstract class Model implements Serializable {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the object, or updates its row once it has an id; returns the id. */
    public final Long save() {
        return TableInfo.get(getClass()).save(this);
    }

    /** Deletes the object's row; the object then has no id. */
    public final void delete() {
        TableInfo.get(getClass()).delete(this);
    }

    /** The row with this id, or null. */
    public static <T extends Model> T load(Class<T> type, long id) {
        return TableInfo.get(type).load(id);
    }
}
