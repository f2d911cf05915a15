package app.telnofen.ui.listeners;

import android.app.SearchManager;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.telnofen.ui.fragments.SearchFragment;

/**
 * A callback that holds the search fragment.
 *
 */
public final class SearchFragmentCallback implements SimpleCursorAdapter.ViewBinder
{
    /** Container fragment. */
    public final SearchFragment searchFragment;

    /**
     * Callback with a search fragment target.
     *
     * @param searchFragment container fragment
     */
    public SearchFragmentCallback(SearchFragment searchFragment) {
        // Keeps a reference to the fragment for as long as this callback stays reachable.
        this.searchFragment = searchFragment;
    }

    /**
     * Shows the suggestion's text with its icon: a suggested phrase names its drawable as
     * res/drawable/NAME.xml; other rows show the text alone.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView textView = (TextView) view;
        textView.setText(cursor.getString(columnIndex));
        int iconColumn = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1);
        String icon = iconColumn < 0 ? null : cursor.getString(iconColumn);
        int iconId = 0;
        if (icon != null && icon.startsWith("res/drawable/") && icon.endsWith(".xml")) {
            String name = icon.substring("res/drawable/".length(), icon.length() - ".xml".length());
            iconId = view.getResources().getIdentifier(name, "drawable", view.getContext().getPackageName());
        }
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0);
        return true;
    }
}
