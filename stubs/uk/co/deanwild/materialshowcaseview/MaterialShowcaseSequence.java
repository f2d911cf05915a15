// Small replacement for MaterialShowcaseView's MaterialShowcaseSequence (the library is not served
// here): shows its items one after another, the next when the previous one is dismissed, each
// with the config's delay. Progress is kept in the SharedPreferences file
// "material_showcaseview_prefs" (key "status_" + sequence id: the next item to show, or -1 once
// the last one was dismissed), so a finished sequence never shows again until that file is
// cleared, and an interrupted one resumes where it stopped.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

/**
 * Creates one MaterialShowcaseView per item and chains them through each item's dismiss callback,
 * with progress read and written by that class's static status helpers.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        MaterialShowcaseView item = new MaterialShowcaseView(activity);
        item.setTarget(new ViewTarget(targetView));
        item.setContentText(content);
        item.setDismissText(dismissText);
        items.add(item);
        return this;
    }

    public void start() {
        int status = MaterialShowcaseView.getStatus(activity, sequenceId);
        if (status == MaterialShowcaseView.FINISHED) {
            return;
        }
        position = status;
        if (position >= items.size()) {
            MaterialShowcaseView.setStatus(activity, sequenceId, MaterialShowcaseView.FINISHED);
            return;
        }
        showCurrent();
    }

    private void showCurrent() {
        MaterialShowcaseView item = items.get(position);
        // This stub applies only the delay and the navigation-bar flag; the library's config also
        // carries colours and a shape.
        if (config != null) {
            item.setDelay(config.getDelay());
            item.setRenderOverNavigationBar(config.getRenderOverNavigationBar());
        }
        item.setOnDismissed(this::next);
        item.show();
    }

    private void next() {
        position++;
        if (position < items.size()) {
            MaterialShowcaseView.setStatus(activity, sequenceId, position);
            showCurrent();
        } else {
            MaterialShowcaseView.setStatus(activity, sequenceId, MaterialShowcaseView.FINISHED);
        }
    }
}
