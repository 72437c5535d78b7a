// Stand-in for me.kaede.tagview.Utils (android-tagview, not served): dp to px.
package me.kaede.tagview;

import android.content.Context;

public class Utils {

    public static int dipToPx(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
