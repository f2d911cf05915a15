// Small replacement for androidx.recyclerview.selection's ItemKeyProvider (the library is not
// served here): the app maps adapter positions to selection keys and back. Only the "mapped"
// scope (every key can be mapped) exists here.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_MAPPED = 0;

    protected ItemKeyProvider(int scope) {
        // Only the mapped scope passes here, whereas the library also accepts its cached scope.
        if (scope != SCOPE_MAPPED) {
            throw new IllegalArgumentException("Unsupported key provider scope: " + scope);
        }
    }

    @Nullable
    public abstract K getKey(int position);

    public abstract int getPosition(@NonNull K key);
}
