package com.dalsaria.euthenia.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public final class ContextUtil {
    private ContextUtil() {

    }

    /**
     * validate activity
     *
     * @param activity activity
     * @return true if valid
     */
    public static boolean isValid(Activity activity) {
        boolean is = true;
        if (activity == null) {
            is = false;
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                is = false;
            }
        } else {
            if (activity.isFinishing()) {
                is = false;
            }
        }
        return is;
    }

    /**
     * validate this context is activity & activity valid
     *
     * @param context context
     * @return true if activity valid or context is application
     */
    public static boolean isValid(Context context) {
        boolean is = false;
        if (context != null) {
            // The application context counts as valid. Any other non-Activity context, such as a
            // service or a wrapper, gives false.
            if (context == context.getApplicationContext()) {
                is = true;
            } else if (context instanceof Activity) {
                is = isValid((Activity) context);
            }
        }
        return is;
    }
}
