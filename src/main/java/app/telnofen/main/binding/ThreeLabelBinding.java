package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.telnofen.R;

public final class ThreeLabelBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView dateText;
    public final AppCompatTextView newCountText;
    public final AppCompatTextView updatedCountText;

    /**
     * All three labels are AppCompatTextView and bind by position only: the date, then the new
     * count, then the updated count.
     */
    public ThreeLabelBinding(ConstraintLayout root,
                                        AppCompatTextView dateText,
                                        AppCompatTextView newCountText,
                                        AppCompatTextView updatedCountText) {

        this.root = root;
        this.dateText = dateText;
        this.newCountText = newCountText;
        this.updatedCountText = updatedCountText;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /** A notification batch row: its date, new count and updated count. */
    public static ThreeLabelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.notification_row_item, parent, attachToParent);
        return new ThreeLabelBinding((ConstraintLayout) view, view.findViewById(R.id.notification_row_item_date),
                view.findViewById(R.id.notification_row_item_new), view.findViewById(R.id.notification_row_item_updated));
    }
}
