// Small replacement for androidx.recyclerview.selection's StorageStrategy (the library is not
// served here): turns a selection of Long keys into a Bundle and back, for the tracker's
// onSaveInstanceState / onRestoreInstanceState.
package androidx.recyclerview.selection;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class StorageStrategy<K> {
    private static final String ENTRIES = "androidx.recyclerview.selection.entries";

    StorageStrategy() {
    }

    public static StorageStrategy<Long> createLongStorage() {
        return new LongStorage();
    }

    @NonNull
    abstract Bundle asBundle(@NonNull Selection<K> selection);

    @Nullable
    abstract Selection<K> asSelection(@NonNull Bundle state);

    private static final class LongStorage extends StorageStrategy<Long> {
        @NonNull
        @Override
        Bundle asBundle(@NonNull Selection<Long> selection) {
            long[] entries = new long[selection.size()];
            int i = 0;
            for (Long key : selection) {
                entries[i++] = key;
            }
            Bundle bundle = new Bundle();
            bundle.putLongArray(ENTRIES, entries);
            return bundle;
        }

        @Nullable
        @Override
        Selection<Long> asSelection(@NonNull Bundle state) {
            // Unlike the library, which also stores the key type and returns null when it doesn't
            // match, this stub reads only the long array.
            long[] entries = state.getLongArray(ENTRIES);
            if (entries == null) {
                return null;
            }
            Selection<Long> selection = new Selection<>();
            for (long key : entries) {
                selection.keys.add(key);
            }
            return selection;
        }
    }
}
