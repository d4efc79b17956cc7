/*
 * Keeps a ViewPager of fragments and a HwSubTabWidget in step. Each sub tab carries a SubTabInfo
 * tag holding its fragment and arguments, and the list of those infos sets the pager's page order.
 * The constructors install the adapter on the pager and register it for page changes, so swipes
 * update the tab strip's offsets and selection. Tab selection comes back through onSubTabSelected,
 * which finds the tab's info by identity in the list and moves the pager to that index.
 */
package com.huawei.support.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class HwSubTabFragmentPagerAdapter extends FragmentPagerAdapter implements HwSubTabWidget.SubTabListener, ViewPager.OnPageChangeListener {
    private final HwSubTabWidget mSubTabWidget;
    private final ViewPager mViewPager;
    /**
     * Index i in this list is page i of the pager. Both add methods insert here and into the
     * widget at matching positions.
     */
    private final ArrayList<SubTabInfo> mSubTabs = new ArrayList<>(2);

    static final class SubTabInfo {
        private final Bundle mBundle;
        /**
         * Not final so that setItem can swap the fragment shown for an existing tab.
         */
        private Fragment mFragment;

        SubTabInfo(Fragment fragment, Bundle args) {
            this.mFragment = fragment;
            this.mBundle = args;
        }

        public void setFragmentItem(Fragment fragment) {
            this.mFragment = fragment;
        }

        public Bundle getBundle() {
            return this.mBundle;
        }
    }

    public HwSubTabFragmentPagerAdapter(FragmentActivity activity, ViewPager pager, HwSubTabWidget tabs) {
        super(activity.getSupportFragmentManager());
        this.mSubTabWidget = tabs;
        this.mViewPager = pager;
        this.mViewPager.setAdapter(this);
        this.mViewPager.addOnPageChangeListener(this);
    }

    public HwSubTabFragmentPagerAdapter(FragmentManager fm, ViewPager pager, HwSubTabWidget tabs) {
        super(fm);
        this.mSubTabWidget = tabs;
        this.mViewPager = pager;
        this.mViewPager.setAdapter(this);
        this.mViewPager.addOnPageChangeListener(this);
    }

    public void addSubTab(HwSubTabWidget.SubTab subTab, Fragment fragment, Bundle args, boolean isSelected) {
        // Only a fresh fragment, one neither added nor detached, gets args. Otherwise it keeps its
        // own arguments, and args is only stored in the info.
        if (!fragment.isAdded() && !fragment.isDetached()) {
            fragment.setArguments(args);
        }
        SubTabInfo info = new SubTabInfo(fragment, args);
        subTab.setTag(info);
        // A callback the caller already set on the tab is kept. Only tabs without one report
        // selection back to this adapter.
        if (subTab.getCallback() == null) {
            subTab.setSubTabListener(this);
        }
        this.mSubTabs.add(info);
        this.mSubTabWidget.addSubTab(subTab, isSelected);
        // Runs after both the list and the widget have changed, so the pager's count matches the
        // tab count.
        notifyDataSetChanged();
    }

    public void addSubTab(HwSubTabWidget.SubTab subTab, int selectedItem, Fragment fragment, Bundle args, boolean isSelected) {
        boolean isDetached;
        if (!fragment.isAdded()) {
            // isDetached ends up true only when the fragment is neither added nor detached, the
            // same test as in the other overload.
            isDetached = !fragment.isDetached();
        } else {
            isDetached = false;
        }
        if (isDetached) {
            fragment.setArguments(args);
        }
        SubTabInfo info = new SubTabInfo(fragment, args);
        subTab.setTag(info);
        if (subTab.getCallback() == null) {
            subTab.setSubTabListener(this);
        }
        // selectedItem is the insert position and must lie in 0..size, or ArrayList.add throws
        // IndexOutOfBoundsException.
        this.mSubTabs.add(selectedItem, info);
        this.mSubTabWidget.addSubTab(subTab, selectedItem, isSelected);
        notifyDataSetChanged();
        // Inserting shifts later pages. If the selected tab was at page 1 and a tab is inserted at
        // 0, the selected tab's info now sits at index 2, and the pager is moved there.
        if (!isSelected && this.mSubTabWidget.getSelectedSubTab() != null) {
            setCurrentItem(this.mSubTabWidget.getSelectedSubTab());
        }
    }

    @Override
    public Fragment getItem(int position) {
        boolean isEffectivePosition = true;
        int count = this.mSubTabs.size();
        // Out-of-range positions return null instead of throwing.
        if (count <= 0 || position < 0 || position >= count) {
            isEffectivePosition = false;
        }
        if (isEffectivePosition) {
            return this.mSubTabs.get(position).mFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return this.mSubTabs.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the fractional offset so the widget can track the drag between tabs.
        this.mSubTabWidget.setSubTabScrollingOffsets(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        this.mSubTabWidget.setSubTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSubTabSelected(HwSubTabWidget.SubTab tab, FragmentTransaction ft) {
        setCurrentItem(tab);
    }

    @Override
    public void onSubTabUnselected(HwSubTabWidget.SubTab tab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabReselected(HwSubTabWidget.SubTab tab, FragmentTransaction ft) {
    }

    public void removeAllSubTabs() {
        this.mSubTabs.clear();
        this.mSubTabWidget.removeAllSubTabs();
        notifyDataSetChanged();
    }

    public void setItem(Fragment fragment, int position) {
        int count = this.mSubTabs.size();
        // An out-of-range position is ignored without any change or notification.
        boolean isEffectivePosition = count > 0 && position >= 0 && position < count;
        if (isEffectivePosition) {
            this.mSubTabs.get(position).setFragmentItem(fragment);
            notifyDataSetChanged();
        }
    }

    // Moves the pager to the page whose info object is attached to the given sub tab.
    private void setCurrentItem(HwSubTabWidget.SubTab tab) {
        // A tab whose tag is not a SubTabInfo, including a null tag, leaves the pager where it is.
        boolean isSubTabInfo = tab.getTag() instanceof SubTabInfo;
        if (isSubTabInfo) {
            SubTabInfo subTab = (SubTabInfo) tab.getTag();
            int count = this.mSubTabs.size();
            for (int i = 0; i < count; i++) {
                // Compared by identity, so an info not in the list causes no move.
                if (this.mSubTabs.get(i) == subTab) {
                    // Notifies first so the pager's count includes pages added just before this
                    // call.
                    notifyDataSetChanged();
                    this.mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
