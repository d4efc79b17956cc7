package com.huawei.uikit.hwsubtab.widget;

import androidx.fragment.app.FragmentTransaction;

/**
 * HwSubTabListener
 */
public interface HwSubTabListener {
    /**
     * Called when a tab enters the selected state.
     *
     * @param tab The tab that was selected
     * @param ft  A FragmentTransaction for queuing fragment operations to execute. May be null if
     *            the integrating environment does not require such operations or cannot support them.
     */
    void onSubTabSelected(HwSubTab tab, FragmentTransaction ft);

    /**
     * Called when a tab exits the selected state.
     *
     * @param tab The tab that was unselected
     * @param ft  A FragmentTransaction for queuing fragment operations to execute. May be null if
     *            the integrating environment does not require such operations or cannot support them.
     */
    void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft);

    /**
     * Called when a tab that is already selected is chosen again by the user. Some applications may use this action to return to the top level of a category.
     *
     * @param tab The tab that was reselected.
     * @param ft  A FragmentTransaction for queuing fragment operations to execute. May be null if
     *            the integrating environment does not require such operations or cannot support them.
     */
    void onSubTabReselected(HwSubTab tab, FragmentTransaction ft);
}
