// Stand-in for the XXPermissions library (com.hjq.permissions): the result callback of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Called with the permissions the platform granted; isAll is true when every asked one was granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Called with the permissions the platform denied; quick is true when one of them may no longer be asked for. */
    void noPermission(List<String> denied, boolean quick);
}
