package app.sdk.util;

import android.content.Context;

/**
 * 屏幕尺寸帮助类
 */
public class DisplayUtils {

    /**
     * Converts dp to pixels with the context's display density, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
