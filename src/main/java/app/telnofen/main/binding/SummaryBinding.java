package app.telnofen.main.binding;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class SummaryBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView titleText;
    public final AppCompatTextView valueText;

    /**
     * titleText and valueText share a type, so their order at the call site decides which is
     * which.
     */
    public SummaryBinding(ConstraintLayout root,
                                     AppCompatTextView titleText,
                                     AppCompatTextView valueText) {

        this.root = root;
        this.titleText = titleText;
        this.valueText = valueText;
    }
}
