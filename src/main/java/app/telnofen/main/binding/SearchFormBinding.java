package app.telnofen.main.binding;

import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds every view of the search form, fixed at construction. Each of the five chip groups has a
 * matching label.
 */
public final class SearchFormBinding {
    public final ScrollView scrollView;
    public final AppCompatButton searchButton;
    public final TextInputLayout queryLayout;
    public final ChipGroup categoryChips;
    public final AppCompatTextView categoryLabel;
    public final AppCompatAutoCompleteTextView queryInput;
    public final ChipGroup regionChips;
    public final AppCompatTextView regionLabel;
    public final ChipGroup statusChips;
    public final AppCompatTextView statusLabel;
    public final ChipGroup dateChips;
    public final AppCompatTextView dateLabel;
    public final ChipGroup typeChips;
    public final AppCompatTextView typeLabel;

    /**
     * Five ChipGroups and five AppCompatTextViews share types, so arguments bind purely by
     * position. A swapped pair compiles and silently wires a label or chip group to the wrong
     * section.
     */
    public SearchFormBinding(ScrollView scrollView,
                                        ConstraintLayout rootView,
                                        AppCompatButton searchButton,
                                        TextInputLayout queryLayout,
                                        ChipGroup categoryChips,
                                        AppCompatTextView categoryLabel,
                                        AppCompatAutoCompleteTextView queryInput,
                                        ChipGroup regionChips,
                                        AppCompatTextView regionLabel,
                                        ChipGroup statusChips,
                                        AppCompatTextView statusLabel,
                                        ChipGroup dateChips,
                                        AppCompatTextView dateLabel,
                                        ChipGroup typeChips,
                                        AppCompatTextView typeLabel) {

        this.scrollView = scrollView;
        this.searchButton = searchButton;
        this.queryLayout = queryLayout;
        this.categoryChips = categoryChips;
        this.categoryLabel = categoryLabel;
        this.queryInput = queryInput;
        this.regionChips = regionChips;
        this.regionLabel = regionLabel;
        this.statusChips = statusChips;
        this.statusLabel = statusLabel;
        this.dateChips = dateChips;
        this.dateLabel = dateLabel;
        this.typeChips = typeChips;
        this.typeLabel = typeLabel;
    }
}
