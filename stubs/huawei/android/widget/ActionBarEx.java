package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the vendor framework's ActionBarEx, which no registry serves: sets the start
 * (navigation) icon of an HwToolbar through the framework Toolbar.
 */
public final class ActionBarEx {
    private ActionBarEx() {
    }

    /**
     * Shows or hides the toolbar's start icon.
     *
     * @param actionBar the activity's action bar
     * @param toolbar the toolbar that is the action bar
     * @param isIconVisible whether the start icon shows
     * @param icon the icon, or null for none
     * @param listener what a tap on the icon does, or null
     */
    public static void setStartIcon(ActionBar actionBar, HwToolbar toolbar, boolean isIconVisible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        toolbar.setNavigationIcon(isIconVisible ? icon : null);
        if (isIconVisible && listener != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }
}
