// Stand-in for EffortlessPermissions' annotation: marks a method to run when a permission of the request code is denied.
package me.zhanghai.android.effortlesspermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionDenied {
    /** The request code. */
    int value();
}
