// Small replacement for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview, not served
// here). After its delay, a showcase lays a dim layer over the whole window (added to the
// activity's decor view), with a clear rounded window around the target unless built
// withoutShape(), the content text beside the target and a button carrying the dismiss text.
// The button removes the overlay (with no dismiss text, a tap anywhere does). A singleUse id is
// recorded in the SharedPreferences file "material_showcaseview_prefs" (key "status_" + id) when
// the showcase appears, so it appears only once until that file is cleared.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

/**
 * Draws the mask into an offscreen layer so that the clear-mode paint can cut the highlight out of
 * it, and places the text box during measuring relative to that highlight. The sequence drives it
 * through the package-private setters and the static status helpers.
 */
public class MaterialShowcaseView extends FrameLayout {
    static final String PREFS_NAME = "material_showcaseview_prefs";
    static final int FINISHED = -1;
    /**
     * The mask colour is fixed in this stub; the library lets the builder and the config set it.
     */
    private static final int MASK_COLOR = 0xDD101418;

    private final Activity activity;
    private final LinearLayout contentBox;
    private final TextView contentView;
    private final Button dismissButton;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private final int gap;
    private ViewTarget target;
    private boolean shape = true;
    private long delay;
    private boolean renderOverNavigationBar;
    private String singleUseId;
    private Runnable onDismissed;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        gap = dp(16);
        setWillNotDraw(false);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        contentBox = new LinearLayout(activity);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(dp(24), 0, dp(24), 0);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentBox.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dismissButton = new Button(activity);
        dismissButton.setTextColor(Color.WHITE);
        dismissButton.setBackgroundColor(Color.TRANSPARENT);
        dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissButton.setOnClickListener(v -> hide());
        contentBox.addView(dismissButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentBox, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setDismissText(null);
    }

    public void setTarget(ViewTarget target) {
        this.target = target;
    }

    void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    void setDismissText(CharSequence text) {
        dismissButton.setText(text);
        dismissButton.setVisibility(text == null ? GONE : VISIBLE);
        // Without a dismiss button, a tap anywhere on the overlay dismisses it. Either way the
        // overlay stays clickable, so it takes every touch and nothing under it is reached.
        setOnClickListener(text == null ? v -> hide() : null);
        setClickable(true);
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setShape(boolean shape) {
        this.shape = shape;
    }

    void setRenderOverNavigationBar(boolean renderOverNavigationBar) {
        this.renderOverNavigationBar = renderOverNavigationBar;
    }

    void setSingleUse(String id) {
        singleUseId = id;
    }

    void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    /** Schedules the overlay after the delay; false if this single-use showcase already showed. */
    boolean show() {
        if (singleUseId != null && getStatus(activity, singleUseId) == FINISHED) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::attach, delay);
        return true;
    }

    private void attach() {
        if (activity.isFinishing() || activity.isDestroyed() || getParent() != null) {
            return;
        }
        if (singleUseId != null) {
            if (getStatus(activity, singleUseId) == FINISHED) {
                return;
            }
            setStatus(activity, singleUseId, FINISHED);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!renderOverNavigationBar) {
            WindowInsets insets = decor.getRootWindowInsets();
            params.bottomMargin = insets == null ? 0 : insets.getSystemWindowInsetBottom();
        }
        decor.addView(this, params);
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    /** The highlighted area in this view's coordinates: the target's bounds, padded with a shape. */
    private Rect holeBounds() {
        if (target == null) {
            return null;
        }
        Rect bounds = target.getBounds();
        int[] origin = new int[2];
        getLocationInWindow(origin);
        bounds.offset(-origin[0], -origin[1]);
        if (shape) {
            bounds.inset(-dp(8), -dp(8));
        }
        return bounds;
    }

    /** Puts the text and button below the highlight if they fit there, else above, else centred. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams params = (LayoutParams) contentBox.getLayoutParams();
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.gravity = Gravity.CENTER_VERTICAL;
        Rect hole = holeBounds();
        if (hole != null) {
            contentBox.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int needed = contentBox.getMeasuredHeight() + gap;
            if (height - hole.bottom >= needed) {
                params.gravity = Gravity.TOP;
                params.topMargin = Math.max(0, hole.bottom) + gap;
            } else if (hole.top >= needed) {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = height - Math.min(height, hole.top) + gap;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(MASK_COLOR);
        if (shape && target != null) {
            hole.set(holeBounds());
            // The highlight is always a rounded rectangle in this stub; the library draws a circle
            // by default.
            canvas.drawRoundRect(hole, dp(8), dp(8), clearPaint);
        }
        canvas.restoreToCount(saved);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    static int getStatus(Context context, String id) {
        return prefs(context).getInt("status_" + id, 0);
    }

    static void setStatus(Context context, String id, int status) {
        prefs(context).edit().putInt("status_" + id, status).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;
        private boolean shape = true;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.setTarget(new ViewTarget(target));
            return this;
        }

        /**
         * This stub's builder takes only resource ids; the library's builder also accepts a
         * CharSequence.
         */
        public Builder setContentText(int resId) {
            showcaseView.setContentText(activity.getString(resId));
            return this;
        }

        public Builder setDismissText(int resId) {
            showcaseView.setDismissText(activity.getString(resId));
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.setDelay(delayMillis);
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.setSingleUse(showcaseId);
            return this;
        }

        public Builder withoutShape() {
            shape = false;
            return this;
        }

        public MaterialShowcaseView build() {
            if (showcaseView.target == null) {
                throw new IllegalStateException("A showcase needs a target: call setTarget first");
            }
            showcaseView.setShape(shape);
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            build().show();
            return showcaseView;
        }
    }
}
