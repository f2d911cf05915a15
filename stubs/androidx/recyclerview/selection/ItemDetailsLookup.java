// Small replacement for androidx.recyclerview.selection's ItemDetailsLookup (the library is not
// served here): the app maps a touch on the RecyclerView to the item under it, giving the item's
// adapter position and selection key.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemDetailsLookup<K> {
    @Nullable
    public abstract ItemDetails<K> getItemDetails(@NonNull MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        @Nullable
        public abstract K getSelectionKey();
    }
}
