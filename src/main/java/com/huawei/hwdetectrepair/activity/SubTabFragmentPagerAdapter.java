/*
 * Keeps a tab list and a page list in step: addSubTab appends a tab and its fragment at the same
 * index, registers itself as the tab's listener and adds the tab to the widget. The ViewPager asks
 * for pages through instantiateItem and destroyItem, which queue attach, add and detach steps on
 * one framework FragmentTransaction that finishUpdate commits and runs at once. Pages are detached
 * rather than removed, so their fragments stay in the manager. Selection runs both ways: a page
 * change selects the tab at the same index, and a tab selection moves the pager unless it is
 * already there.
 */
package com.huawei.hwdetectrepair.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of framework fragments under a sub tab widget. Each page is added to the activity's
 * FragmentManager under the tag "android:switcher:" + pager id + ":" + position, so a recreated
 * screen finds its fragments again; tab and page selection follow each other.
 */
public class SubTabFragmentPagerAdapter extends PagerAdapter
        implements HwSubTabListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "SubTabFragmentPagerAdapter";

    private static final int INIT_SIZE = 2;

    private final FragmentManager mFragmentManager;

    private final ViewPager mViewPager;

    private final HwSubTabWidget mSubTabWidget;

    private final List<Fragment> mFragments = new ArrayList<>(INIT_SIZE);

    private final List<HwSubTab> mSubTabs = new ArrayList<>(INIT_SIZE);

    private android.app.FragmentTransaction mCurTransaction;

    private Fragment mCurrentPrimaryItem;

    /**
     * The adapter binds itself to the pager at construction, so each later addSubTab and its
     * notifyDataSetChanged update this pager directly.
     */
    public SubTabFragmentPagerAdapter(Activity activity, ViewPager viewPager, HwSubTabWidget subTabWidget) {
        mFragmentManager = activity.getFragmentManager();
        mViewPager = viewPager;
        mSubTabWidget = subTabWidget;
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds a page and its tab.
     *
     * @param subTab the tab
     * @param fragment the page
     * @param args arguments for a fragment not yet added, or null to keep its own
     * @param isSelected whether the tab is selected
     */
    public void addSubTab(HwSubTab subTab, Fragment fragment, Bundle args, boolean isSelected) {
        // A fragment that is already added keeps the arguments it has; new arguments go only to a
        // fragment not yet in a manager.
        if (args != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
        subTab.setSubTabListener(this);
        mSubTabs.add(subTab);
        mFragments.add(fragment);
        mSubTabWidget.addSubTab(subTab, isSelected);
        notifyDataSetChanged();
        if (isSelected) {
            // The new page is always the last one, so its index is size - 1; adding a selected
            // third tab moves the pager to index 2.
            mViewPager.setCurrentItem(mFragments.size() - 1);
        }
    }

    /**
     * The page at a position, or null out of range.
     *
     * @param position page position
     * @return the fragment
     */
    public Fragment getItem(int position) {
        if (position < 0 || position >= mFragments.size()) {
            return null;
        }
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        String name = "android:switcher:" + container.getId() + ":" + position;
        // A fragment that is added or detached already lives in the manager and is only attached
        // again; a new one is added to the container under the switcher tag.
        if (fragment.isAdded() || fragment.isDetached()) {
            mCurTransaction.attach(fragment);
        } else {
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Pages other than the primary one hide their menu until setPrimaryItem makes them
        // primary.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Menu visibility changes only when the primary item changes: the old primary hides its
        // menu and the new one shows it.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit allows state loss, and the pending steps run at once so the fragments'
            // views exist before the pager matches them to pages through isViewFromObject;
            // clearing the field lets the next update start a fresh transaction.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the widget's selected tab at the pager's index after a swipe.
        mSubTabWidget.setSubTabSelected(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSubTabSelected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
        int index = mSubTabs.indexOf(subTab);
        // A tab that is not in this adapter gives index -1 and is ignored; the current-item check
        // avoids setting the pager to the page it already shows.
        if (index >= 0 && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onSubTabUnselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onSubTabReselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
    }
}
