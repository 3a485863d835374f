package attribution;

import android.content.Context;

/**
 * Attribution-tag calls of {@link Context}, which exist from API 30.
 */
public abstract class AttributionContexts {

    public static String getAttributionTag(Context context) {
        return context.getAttributionTag();
    }

    public static Context createAttributionContext(Context context, String tag) {
        return context.createAttributionContext(tag);
    }
}
