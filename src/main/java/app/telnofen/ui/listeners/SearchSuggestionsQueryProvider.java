package app.telnofen.ui.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.widget.FilterQueryProvider;

import app.telnofen.ui.fragments.SearchFragment;

import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class that delivers a query to a content provider and appends the matching special
 * suggestions.
 *
 */
public final class SearchSuggestionsQueryProvider implements FilterQueryProvider
{
    /** A query uri for the given provider. */
    public final Uri uri;

    /** The query projection. */
    public final String[] projection;

    /** A map of special user search terms. */
    public final Map specialSuggestions;

    /** The containing fragment. */
    public final SearchFragment searchFragment;

    /**
     * Constructor taking supplied query parameters.
     *
     * @param searchFragment container fragment
     * @param uri the query uri for the given projection
     * @param projection the projection of approved columns
     * @param specialSuggestions a map of special user search terms
     */
    public SearchSuggestionsQueryProvider(
            SearchFragment searchFragment,
            Uri uri,
            String[] projection,
            Map specialSuggestions) {
        this.searchFragment = searchFragment;
        this.uri = uri;
        this.projection = projection;
        this.specialSuggestions = specialSuggestions;
    }

    @Override
    public Cursor runQuery(CharSequence text) {
        // The text view filters with null when its text is shorter than the threshold.
        if (text == null) {
            text = "";
        }
        Cursor suggestions = null;
        final Context searchContext = searchFragment.getContext();
        if (searchContext != null) {
            final ContentResolver searchResolver = searchContext.getContentResolver();
            if (searchResolver != null) {
                // The text goes in only as a selection argument, and the selection is null, so the
                // provider decides how to apply it.
                suggestions = searchResolver.query(uri, projection, null, new String[]{text.toString()}, null);
            }
        }
        final MatrixCursor matrix;
        // The special rows reuse the provider's column names. RowBuilder.add ignores any column
        // that is not present, so the projection must include _id, suggest_intent_query and
        // suggest_icon_1.
        matrix = new MatrixCursor(suggestions != null ? suggestions.getColumnNames() : projection);
        // The LinkedHashMap keeps matches in the source map's iteration order.
        final Map specialMap = new LinkedHashMap<>();
        for (Object entry: specialSuggestions.entrySet()) {
            final Map.Entry element = (Map.Entry) entry;
            // matches on the key, or on the value with its bold tags removed
            if (StringsKt.contains((CharSequence) element.getKey(), text, true)
                    || (((String) element.getValue()).indexOf('<') >= 0
                    && StringsKt.contains(((String) element.getValue()).replace("<b>", "").replace("</b>", ""), text, true))) {
                specialMap.put(element.getKey(), element.getValue());
            }
        }
        int rowId = 0;
        for (Object entry: specialMap.entrySet()) {
            final Map.Entry element = (Map.Entry) entry;
            final String key = (String) element.getKey();
            final String value = (String) element.getValue();
            final MatrixCursor.RowBuilder row = matrix.newRow();
            // Ids count from 1 on each query, so two matches get _id 1 and 2.
            rowId++;
            row.add("_id", rowId).add("suggest_intent_query", key).add("suggest_icon_1", value);
        }
        // The matrix comes first, so special suggestions always sit above the provider results.
        return new MergeCursor(new Cursor[]{matrix, suggestions});
    }
}
