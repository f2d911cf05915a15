package app.telnofen.main.binding;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class CardInfoBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView labelText;
    public final AppCompatTextView valueText;

    /**
     * labelText and valueText share a type; swapping them at the call site compiles but reverses
     * label and value.
     */
    public CardInfoBinding(ConstraintLayout root,
                                      AppCompatTextView labelText,
                                      AppCompatTextView valueText) {

        this.root = root;
        this.labelText = labelText;
        this.valueText = valueText;
    }
}
