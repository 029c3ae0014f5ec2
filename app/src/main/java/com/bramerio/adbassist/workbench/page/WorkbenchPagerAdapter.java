/*
 * Supplies a ViewPager2 with one fragment per entry of WorkbenchPage.getPages(). The page count is
 * that list's size, and each position gets a new WorkbenchPageFragment built for the page at the
 * same index.
 */
package com.bramerio.adbassist.workbench.page;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import kotlin.jvm.internal.Intrinsics;

import app.ui2.WorkbenchPage;

public final class WorkbenchPagerAdapter extends FragmentStateAdapter {
    public WorkbenchPagerAdapter(FragmentActivity activity) {
        super(activity);
        // The null check comes after super(activity) because Java requires the superclass
        // constructor call to come first.
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public int getItemCount() {
        return WorkbenchPage.getPages().size();
    }

    @Override
    public Fragment createFragment(int position) {
        WorkbenchPage page = WorkbenchPage.getPages().get(position);
        return WorkbenchPageFragment.Companion.newInstance(page);
    }
}
