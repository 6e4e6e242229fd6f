// Stand-in for the EffortlessPermissions library: EasyPermissions (the stand-in) plus
// @AfterPermissionDenied methods run when a permission is refused.
package me.zhanghai.android.effortlesspermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class EffortlessPermissions {

    private EffortlessPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(activity, requestCode, perms).setRationale(rationale).build());
    }

    /**
     * Hands the answer to EasyPermissions (callbacks and @AfterPermissionGranted methods); when any
     * permission was denied, the receiver's methods annotated {@code @AfterPermissionDenied(requestCode)} run.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, Object receiver) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receiver);

        boolean anyDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            anyDenied |= i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED;
        }
        if (!anyDenied) {
            return;
        }
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionDenied ann = method.getAnnotation(AfterPermissionDenied.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new RuntimeException("@AfterPermissionDenied method " + method.getName() + " must take no arguments");
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
