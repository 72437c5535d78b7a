// Stand-in for DisplayUtil of an unserved utility library (com.base.android.lib): dp to px.
package com.base.android.lib.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
