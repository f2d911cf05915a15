/*
 * Binds an analytics screen that has already been inflated: its LinearLayoutCompat root, its
 * TabLayout and its ViewPager2, each found once by id.
 */
package app.telnofen.main.binding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.telnofen.R;

import com.google.android.material.tabs.TabLayout;

public final class TabsBinding {
    public final LinearLayoutCompat tabsRoot;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    public TabsBinding(LinearLayoutCompat tabsRoot,
                                  TabLayout tabLayout,
                                  ViewPager2 viewPager) {

        this.tabsRoot = tabsRoot;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public LinearLayoutCompat getRoot() {
        return tabsRoot;
    }

    /** The analytics screen: its tabs over the pager of charts. */
    public static TabsBinding bind(View view) {
        // bind inflates nothing, so the given view must be the LinearLayoutCompat root or the cast
        // throws. A missing analytics_tabs or analytics_pager id leaves that field null.
        return new TabsBinding((LinearLayoutCompat) view, view.findViewById(R.id.analytics_tabs),
                view.findViewById(R.id.analytics_pager));
    }
}
