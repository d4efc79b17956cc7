package huawei.android.widget.loader;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for the vendor framework's widget ResLoader, which no registry serves: the widget
 * resources live in the app itself, so the app's context and theme serve them.
 */
public final class ResLoader {
    private static final ResLoader INSTANCE = new ResLoader();

    private ResLoader() {
    }

    /**
     * Returns the one loader.
     *
     * @return the loader
     */
    public static ResLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the context whose resources hold the widget resources.
     *
     * @param context the widget's context
     * @return that context
     */
    public Context getContext(Context context) {
        return context;
    }

    /**
     * Returns the theme to read the widget attributes with.
     *
     * @param context the widget's context
     * @return its theme, or null without a context
     */
    public Resources.Theme getTheme(Context context) {
        return context == null ? null : context.getTheme();
    }
}
