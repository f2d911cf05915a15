package app.telnofen.ui.listeners;

import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * A callback with a shared instance.
 *
 */
public final class SingletonCallback implements SimpleCursorAdapter.CursorToStringConverter
{
    /** A shared instance of this callback. */
    public static final SingletonCallback INSTANCE = new SingletonCallback();

    // empty constructor
    public SingletonCallback() {}

    /** A picked suggestion becomes its query text. */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("suggest_intent_query"));
    }
}
