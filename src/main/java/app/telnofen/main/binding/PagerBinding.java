package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import app.telnofen.R;

public final class PagerBinding {
    public final ViewPager2 root;
    public final ViewPager2 noticePager;

    /**
     * The root and the notice pager share a type; in the notice layout they are the same view.
     */
    public PagerBinding(ViewPager2 root,
                                   ViewPager2 noticePager) {

        this.root = root;
        this.noticePager = noticePager;
    }

    public ViewPager2 getRoot() {
        return root;
    }

    /** The notice pager: its root is the pager the pages go in. */
    public static PagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_notice_details, parent, attachToParent);
        return new PagerBinding((ViewPager2) root, root.findViewById(R.id.notice_pager));
    }
}
