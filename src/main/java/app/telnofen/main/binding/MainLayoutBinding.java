/*
 * Inflates activity_main, whose root is the DrawerLayout, and collects the content area, the ad
 * banner container and the navigation view. It also collects the app bar, whose own views are
 * bound in turn by ToolbarLayoutBinding.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import app.telnofen.R;

import com.google.android.material.navigation.NavigationView;

public final class MainLayoutBinding {
    public final RelativeLayout contentLayout;
    public final ToolbarLayoutBinding appBar;
    public final RelativeLayout overlayLayout;
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;

    public MainLayoutBinding(RelativeLayout contentLayout,
                                        ToolbarLayoutBinding appBar,
                                        RelativeLayout overlayLayout,
                                        DrawerLayout drawerLayout,
                                        NavigationView navigationView) {

        this.contentLayout = contentLayout;
        this.appBar = appBar;
        this.overlayLayout = overlayLayout;
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent and is not attached here. In this case
        // LayoutInflater does not apply the root's layout_ attributes.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        // banner_ad_layout becomes overlayLayout. app_bar_main must be a CoordinatorLayout,
        // because ToolbarLayoutBinding.bind casts it.
        return new MainLayoutBinding(root.findViewById(R.id.content_layout),
                ToolbarLayoutBinding.bind(root.findViewById(R.id.app_bar_main)),
                root.findViewById(R.id.banner_ad_layout),
                (DrawerLayout) root,
                root.findViewById(R.id.nav_view));
    }
}
