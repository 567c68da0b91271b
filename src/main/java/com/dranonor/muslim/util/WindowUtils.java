/*
 * Hardware-acceleration helpers: one sets the window flag on API 14 and later, and the other asks
 * a view by reflection on API 11 and later. The check gives false on older versions or when the
 * call fails.
 */
package com.dranonor.muslim.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class WindowUtils {

    public static void enableHardwareAcceleration(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isHardwareAccelerated(View view) {
        boolean isHardware = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // The method is looked up by name at run time, and any lookup or invoke failure
                // leaves the result false.
                Method method = View.class.getMethod("isHardwareAccelerated");
                // invoke returns a boxed Boolean, which this cast unboxes.
                isHardware = (Boolean) method.invoke(view);
            } catch (Exception ignored) {
            }
        }

        return isHardware;
    }
}
