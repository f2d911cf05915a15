package app.telnofen.main.binding;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Pairs the tab strip with its ViewPager2; all three views are fixed when the binding is created.
 */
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
}
