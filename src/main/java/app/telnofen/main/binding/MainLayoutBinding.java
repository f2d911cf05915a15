package app.telnofen.main.binding;

import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Views of the main layout, fixed at construction. Both RelativeLayout arguments share a type, so
 * swapping contentLayout and overlayLayout still compiles. drawerLayout is what the drawer toggle
 * acts on.
 */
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
}
