package app.telnofen.main.binding;

import androidx.viewpager2.widget.ViewPager2;

public final class PagerBinding {
    public final ViewPager2 primaryPager;
    public final ViewPager2 secondaryPager;

    /**
     * Both pagers share a type; swapping the arguments compiles but swaps their roles.
     */
    public PagerBinding(ViewPager2 primaryPager,
                                   ViewPager2 secondaryPager) {

        this.primaryPager = primaryPager;
        this.secondaryPager = secondaryPager;
    }
}
