// Small replacement for MaterialShowcaseView's ShowcaseConfig (the library is not served here):
// settings a MaterialShowcaseSequence applies to each of its items: the delay before each item
// shows, and whether the overlay also covers the navigation bar.
package uk.co.deanwild.materialshowcaseview;

/**
 * Plain holder that MaterialShowcaseSequence reads for each item before showing it.
 */
public class ShowcaseConfig {
    private long delay;
    private boolean renderOverNavigationBar;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public boolean getRenderOverNavigationBar() {
        return renderOverNavigationBar;
    }

    public void setRenderOverNavigationBar(boolean renderOverNavigationBar) {
        this.renderOverNavigationBar = renderOverNavigationBar;
    }
}
