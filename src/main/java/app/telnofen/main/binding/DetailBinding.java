/*
 * Holds one notice history row inflated from notice_history_row_item, with its ConstraintLayout
 * root and two text views looked up once by id.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.telnofen.R;

public final class DetailBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView labelText;
    public final AppCompatTextView valueText;

    public DetailBinding(ConstraintLayout root,
                                    AppCompatTextView labelText,
                                    AppCompatTextView valueText) {

        this.root = root;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    /** A notice history row: when, and what changed. */
    public static DetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The ConstraintLayout cast below needs the inflated row itself, which LayoutInflater
        // returns only when attachToParent is false.
        View view = inflater.inflate(R.layout.notice_history_row_item, parent, attachToParent);
        // notice_history_row_item_title fills labelText and notice_history_row_item_description
        // fills valueText.
        return new DetailBinding((ConstraintLayout) view, view.findViewById(R.id.notice_history_row_item_title),
                view.findViewById(R.id.notice_history_row_item_description));
    }
}
