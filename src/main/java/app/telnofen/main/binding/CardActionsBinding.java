/*
 * Holds the views of one subscription row, inflated from subscription_row_item with a CardView as
 * root. inflate looks up each child by id once, so callers reach the title, the two buttons and
 * the three text views through the fields.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import app.telnofen.R;

public final class CardActionsBinding {
    public final CardView card;
    public final AppCompatTextView titleText;
    public final AppCompatButton primaryButton;
    public final AppCompatButton secondaryButton;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView footerText;

    public CardActionsBinding(CardView card,
                                         AppCompatTextView titleText,
                                         AppCompatButton primaryButton,
                                         AppCompatButton secondaryButton,
                                         AppCompatTextView subtitleText,
                                         AppCompatTextView footerText) {

        this.card = card;
        this.titleText = titleText;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }

    public CardView getRoot() {
        return card;
    }

    /** A subscription plan row: name, Subscribe and Manage, description, and the subscribed label. */
    public static CardActionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater returns the parent instead of the new row, so
        // the CardView cast below relies on false.
        View view = inflater.inflate(R.layout.subscription_row_item, parent, attachToParent);
        // Arguments bind by position: subscribe goes to primaryButton, manage to secondaryButton,
        // description to subtitleText and subscribed to footerText. findViewById infers each
        // target type, so a layout view of a different type fails with ClassCastException.
        return new CardActionsBinding((CardView) view, view.findViewById(R.id.subscription_row_item_title),
                view.findViewById(R.id.subscription_row_item_subscribe), view.findViewById(R.id.subscription_row_item_manage),
                view.findViewById(R.id.subscription_row_item_description), view.findViewById(R.id.subscription_row_item_subscribed));
    }
}
