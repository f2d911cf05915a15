package app.telnofen.main.binding;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

public final class CardActionsBinding {
    public final CardView card;
    public final AppCompatTextView titleText;
    public final AppCompatButton primaryButton;
    public final AppCompatButton secondaryButton;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView footerText;

    /**
     * Two buttons and three text views share types, so arguments bind purely by position. A
     * swapped primary and secondary button compiles and reverses their roles.
     */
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

}
