/*
 * Holds one notice row from notice_row_item: a ConstraintLayout root and two text views, each
 * found once by id.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.telnofen.R;

public final class SummaryBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView titleText;
    public final AppCompatTextView valueText;

    public SummaryBinding(ConstraintLayout root,
                                     AppCompatTextView titleText,
                                     AppCompatTextView valueText) {

        this.root = root;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /** A notice row: its title and closing date. */
    public static SummaryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater would return the parent rather than this row,
        // so the ConstraintLayout cast relies on false.
        View view = inflater.inflate(R.layout.notice_row_item, parent, attachToParent);
        // notice_row_item_title fills titleText and notice_row_item_closing fills valueText.
        return new SummaryBinding((ConstraintLayout) view, view.findViewById(R.id.notice_row_item_title),
                view.findViewById(R.id.notice_row_item_closing));
    }
}
