/*
 * Holds one profile row from profile_row_item: its ConstraintLayout root and two text views, each
 * found once by id.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.telnofen.R;

public final class CardInfoBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView labelText;
    public final AppCompatTextView valueText;

    public CardInfoBinding(ConstraintLayout root,
                                      AppCompatTextView labelText,
                                      AppCompatTextView valueText) {

        this.root = root;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /** A profile row: its name and description. */
    public static CardInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the row itself; with true, LayoutInflater returns
        // the parent, which then meets the ConstraintLayout cast.
        View view = inflater.inflate(R.layout.profile_row_item, parent, attachToParent);
        // profile_row_item_title fills labelText and profile_row_item_description fills valueText.
        return new CardInfoBinding((ConstraintLayout) view, view.findViewById(R.id.profile_row_item_title),
                view.findViewById(R.id.profile_row_item_description));
    }
}
