package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import app.telnofen.R;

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

    public ViewPager2 getRoot() {
        return primaryPager;
    }

    /** The notice pager: its root is the pager the pages go in. */
    public static PagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_notice_details, parent, attachToParent);
        return new PagerBinding((ViewPager2) root, root.findViewById(R.id.notice_pager));
    }
}
