// Stand-in for ActiveAndroid's From clause, shared by Select and Delete. Values given to
// where(String, Object...) are bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {

    private final Class<T> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From<T> where(String clause) {
        return where(clause, new Object[0]);
    }

    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                throw new IllegalArgumentException("null value for parameter " + (i + 1) + " of " + clause);
            }
            if (arg instanceof Boolean) {
                arg = ((Boolean) arg) ? 1 : 0;
            }
            mArgs[i] = String.valueOf(arg);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows; for a Delete, deletes them and returns an empty list. */
    public List<T> execute() {
        TableInfo table = TableInfo.get(mType);
        if (mDelete) {
            table.delete(mWhere, mArgs);
            return new ArrayList<T>();
        }
        return table.select(mWhere, mArgs, mOrderBy);
    }
}
