package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.telnofen.R;

public final class ThreeLabelBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView labelOne;
    public final AppCompatTextView labelTwo;
    public final AppCompatTextView labelThree;

    /**
     * All three labels are AppCompatTextView and bind by position only, so labelOne through
     * labelThree follow argument order.
     */
    public ThreeLabelBinding(ConstraintLayout root,
                                        AppCompatTextView labelOne,
                                        AppCompatTextView labelTwo,
                                        AppCompatTextView labelThree) {

        this.root = root;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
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
