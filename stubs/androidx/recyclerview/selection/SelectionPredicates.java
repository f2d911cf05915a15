// Small replacement for androidx.recyclerview.selection's SelectionPredicates (the library is not
// served here): the two predicates the app uses, any number of items or a single item.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

public final class SelectionPredicates {
    private SelectionPredicates() {
    }

    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        return new Anything<>(true);
    }

    public static <K> SelectionTracker.SelectionPredicate<K> createSelectSingleAnything() {
        return new Anything<>(false);
    }

    private static final class Anything<K> extends SelectionTracker.SelectionPredicate<K> {
        private final boolean multiple;

        Anything(boolean multiple) {
            this.multiple = multiple;
        }

        @Override
        public boolean canSetStateForKey(@NonNull K key, boolean nextState) {
            return true;
        }

        @Override
        public boolean canSelectMultiple() {
            return multiple;
        }
    }
}
