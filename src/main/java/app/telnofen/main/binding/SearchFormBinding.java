/*
 * Holds the search screen from fragment_search. It has a ScrollView root, a keyword field with its
 * auto-complete input, the search button, and five chip groups (keywords, notice status, notice
 * type, other and region), each with its heading text. inflate looks up every view once by id, so
 * callers work through the fields and not through repeated lookups.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.telnofen.R;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

public final class SearchFormBinding {
    public final ScrollView scrollView;
    public final AppCompatButton searchButton;
    /**
     * The TextInputLayout bound from search_keywords; the auto-complete text field is bound
     * separately, as searchKeywordsInput.
     */
    public final TextInputLayout searchKeywords;
    /**
     * Chip groups and headings come in pairs: each ChipGroup field is followed by the
     * AppCompatTextView bound from the matching group_heading id.
     */
    public final ChipGroup searchKeywordsChips;
    public final AppCompatTextView searchKeywordsGroupHeading;
    /**
     * The AppCompatAutoCompleteTextView from search_keywords_input, where keyword text is typed
     * and which can show suggestions once an adapter is set.
     */
    public final AppCompatAutoCompleteTextView searchKeywordsInput;
    public final ChipGroup searchNoticeStatusChips;
    public final AppCompatTextView searchNoticeStatusGroupHeading;
    public final ChipGroup searchNoticeTypeChips;
    public final AppCompatTextView searchNoticeTypeGroupHeading;
    public final ChipGroup searchOtherChips;
    public final AppCompatTextView searchOtherGroupHeading;
    public final ChipGroup searchRegionChips;
    public final AppCompatTextView searchRegionGroupHeading;

    /**
     * Takes fifteen views in a fixed order that matches inflate's argument list. Swapping two chip
     * groups or two headings keeps the types matching, so the wrong view is bound without any
     * error at run time.
     */
    public SearchFormBinding(ScrollView scrollView,
                                        ConstraintLayout rootView,
                                        AppCompatButton searchButton,
                                        TextInputLayout searchKeywords,
                                        ChipGroup searchKeywordsChips,
                                        AppCompatTextView searchKeywordsGroupHeading,
                                        AppCompatAutoCompleteTextView searchKeywordsInput,
                                        ChipGroup searchNoticeStatusChips,
                                        AppCompatTextView searchNoticeStatusGroupHeading,
                                        ChipGroup searchNoticeTypeChips,
                                        AppCompatTextView searchNoticeTypeGroupHeading,
                                        ChipGroup searchOtherChips,
                                        AppCompatTextView searchOtherGroupHeading,
                                        ChipGroup searchRegionChips,
                                        AppCompatTextView searchRegionGroupHeading) {

        this.scrollView = scrollView;
        this.searchButton = searchButton;
        this.searchKeywords = searchKeywords;
        this.searchKeywordsChips = searchKeywordsChips;
        this.searchKeywordsGroupHeading = searchKeywordsGroupHeading;
        this.searchKeywordsInput = searchKeywordsInput;
        this.searchNoticeStatusChips = searchNoticeStatusChips;
        this.searchNoticeStatusGroupHeading = searchNoticeStatusGroupHeading;
        this.searchNoticeTypeChips = searchNoticeTypeChips;
        this.searchNoticeTypeGroupHeading = searchNoticeTypeGroupHeading;
        this.searchOtherChips = searchOtherChips;
        this.searchOtherGroupHeading = searchOtherGroupHeading;
        this.searchRegionChips = searchRegionChips;
        this.searchRegionGroupHeading = searchRegionGroupHeading;
    }

    public ScrollView getRoot() {
        return scrollView;
    }

    public static SearchFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent must be false for the ScrollView cast below, because with true
        // LayoutInflater returns the parent instead.
        View root = inflater.inflate(R.layout.fragment_search, parent, attachToParent);
        // The order here decides every field: search_button, search_keywords, the keyword chips
        // and heading, and the input, then status, type, other and region, each as chips followed
        // by heading. A view whose type differs from its parameter fails with ClassCastException.
        return new SearchFormBinding((ScrollView) root, root.findViewById(R.id.search_form),
                root.findViewById(R.id.search_button), root.findViewById(R.id.search_keywords),
                root.findViewById(R.id.search_keywords_chips), root.findViewById(R.id.search_keywords_group_heading),
                root.findViewById(R.id.search_keywords_input),
                root.findViewById(R.id.search_notice_status_chips), root.findViewById(R.id.search_notice_status_group_heading),
                root.findViewById(R.id.search_notice_type_chips), root.findViewById(R.id.search_notice_type_group_heading),
                root.findViewById(R.id.search_other_chips), root.findViewById(R.id.search_other_group_heading),
                root.findViewById(R.id.search_region_chips), root.findViewById(R.id.search_region_group_heading));
    }
}
