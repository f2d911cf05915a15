package app.telnofen.main.binding;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class DetailBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView labelText;
    public final AppCompatTextView valueText;

    /**
     * labelText and valueText share a type, so their order at the call site decides which is
     * which.
     */
    public DetailBinding(ConstraintLayout root,
                                    AppCompatTextView labelText,
                                    AppCompatTextView valueText) {

        this.root = root;
        this.labelText = labelText;
        this.valueText = valueText;
    }
}
