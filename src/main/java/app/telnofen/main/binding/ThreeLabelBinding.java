package app.telnofen.main.binding;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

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
}
