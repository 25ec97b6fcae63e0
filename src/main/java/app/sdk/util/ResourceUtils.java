/*
 * Resolves resource ids by name and type through the localized Resources held by SdkConfig,
 * against the calling context's package name. The typed methods only fix the type string passed to
 * getResourceId.
 */
package app.sdk.util;

import android.content.Context;
import android.content.res.Resources;

import app.sdk.core.SdkConfig;

/**
 * 资源帮助类
 */
public class ResourceUtils {
    public static int getResourceId(Context context, String resourceName, String resourceType) {
        Resources resource = SdkConfig.getInstance().getLocalizedResources();
        // getIdentifier returns 0 when no resource has that name and type.
        return resource.getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    public static int getColorId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "color");
    }

    public static int getDrawableId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "drawable");
    }

    public static int getIdId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "id");
    }

    public static int getLayoutId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "layout");
    }

    public static int getStringId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "string");
    }

    public static int getStyleableId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "styleable");
    }

    public static int getAttrId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "attr");
    }
}
