package com.garnelix.ue;

import android.content.Context;

public class Utils {
    /**
     * The system's short animation time, in milliseconds.
     */
    public static int getAndroidShortAnimationTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
