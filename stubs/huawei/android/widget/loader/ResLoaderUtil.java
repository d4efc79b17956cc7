package huawei.android.widget.loader;

import android.content.Context;

/**
 * Stand-in for the vendor framework's ResLoaderUtil, which no registry serves: looks up the
 * widget resources by name in the app's own resources (0 or the resource's default when absent).
 */
public final class ResLoaderUtil {
    private static final String TYPE_COLOR = "color";
    private static final String TYPE_DIMEN = "dimen";
    private static final String TYPE_LAYOUT = "layout";
    private static final String TYPE_ID = "id";
    private static final String TYPE_DRAWABLE = "drawable";

    private ResLoaderUtil() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns a colour by name.
     *
     * @param context the context
     * @param name the colour's name
     * @return the colour, or 0 when there is none
     */
    public static int getColor(Context context, String name) {
        int id = getIdentifier(context, name, TYPE_COLOR);
        return id == 0 ? 0 : context.getColor(id);
    }

    /**
     * Returns a dimension in pixels by name.
     *
     * @param context the context
     * @param name the dimension's name
     * @return the size in pixels, or 0 when there is none
     */
    public static int getDimensionPixelSize(Context context, String name) {
        int id = getIdentifier(context, name, TYPE_DIMEN);
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Returns a layout id by name.
     *
     * @param context the context
     * @param name the layout's name
     * @return the id, or 0
     */
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, TYPE_LAYOUT);
    }

    /**
     * Returns a view id by name.
     *
     * @param context the context
     * @param name the id's name
     * @return the id, or 0
     */
    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, TYPE_ID);
    }

    /**
     * Returns a drawable id by name.
     *
     * @param context the context
     * @param name the drawable's name
     * @return the id, or 0
     */
    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, TYPE_DRAWABLE);
    }
}
