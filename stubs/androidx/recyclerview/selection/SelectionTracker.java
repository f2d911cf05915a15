// Small replacement for androidx.recyclerview.selection's SelectionTracker (the library is not
// served here). It keeps the selected keys of a RecyclerView: a long press on an item selects it,
// and while anything is selected a tap on an item toggles it instead of reaching the item's own
// click listener (with nothing selected, taps pass through). A long click performed on an item
// view (View.performLongClick) selects it too. The predicate decides whether several items may be
// selected (single-select replaces the selection). After each change the adapter is told which
// item changed so its holder redraws the selected state. The keys are saved in the state Bundle
// under "androidx.recyclerview.selection:" + the selection id.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {
    private static final String STATE_PREFIX = "androidx.recyclerview.selection:";

    private final String selectionId;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();

    SelectionTracker(Builder<K> builder) {
        selectionId = builder.selectionId;
        recyclerView = builder.recyclerView;
        keyProvider = builder.keyProvider;
        detailsLookup = builder.detailsLookup;
        storage = builder.storage;
        predicate = builder.predicate;
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(@Nullable K key) {
        return key != null && selection.contains(key);
    }

    public void copySelection(@NonNull MutableSelection<K> dest) {
        dest.keys.clear();
        dest.keys.addAll(selection.keys);
    }

    public boolean select(@NonNull K key) {
        return select(key, RecyclerView.NO_POSITION);
    }

    public boolean deselect(@NonNull K key) {
        return deselect(key, RecyclerView.NO_POSITION);
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        List<K> removed = new ArrayList<>(selection.keys);
        selection.keys.clear();
        for (K key : removed) {
            itemChanged(key, RecyclerView.NO_POSITION);
        }
        return true;
    }

    public void onSaveInstanceState(@NonNull Bundle state) {
        state.putBundle(STATE_PREFIX + selectionId, storage.asBundle(selection));
    }

    public void onRestoreInstanceState(@Nullable Bundle state) {
        if (state == null) {
            return;
        }
        Bundle stored = state.getBundle(STATE_PREFIX + selectionId);
        if (stored == null) {
            return;
        }
        Selection<K> restored = storage.asSelection(stored);
        if (restored == null) {
            return;
        }
        for (K key : restored) {
            select(key);
        }
    }

    private boolean select(K key, int position) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
            return false;
        }
        if (!predicate.canSelectMultiple()) {
            clearSelection();
        }
        selection.keys.add(key);
        itemChanged(key, position);
        return true;
    }

    private boolean deselect(K key, int position) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) {
            return false;
        }
        selection.keys.remove(key);
        itemChanged(key, position);
        return true;
    }

    /** Redraws the item holding the key: its known position, else the whole list. */
    private void itemChanged(K key, int position) {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> itemChanged(key, position));
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int at = position != RecyclerView.NO_POSITION ? position : keyProvider.getPosition(key);
        // The library notifies with its SELECTION_CHANGED_MARKER payload and skips a key whose
        // position is unknown. This stub passes no payload, so the holder is fully rebound, and an
        // unknown or out-of-range position redraws the whole list instead.
        if (at >= 0 && at < adapter.getItemCount()) {
            adapter.notifyItemChanged(at);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** A long press on an item selects it. Returns whether an item was found. */
    boolean onLongPress(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
        if (details == null || details.getSelectionKey() == null) {
            return false;
        }
        select(details.getSelectionKey(), details.getPosition());
        return true;
    }

    /** While something is selected, a tap on an item toggles it. Returns whether it did. */
    boolean onTap(MotionEvent e) {
        if (!hasSelection()) {
            return false;
        }
        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
        if (details == null || details.getSelectionKey() == null) {
            return false;
        }
        K key = details.getSelectionKey();
        if (selection.contains(key)) {
            deselect(key, details.getPosition());
        } else {
            select(key, details.getPosition());
        }
        return true;
    }

    /** Watches the RecyclerView's touches; takes over the rest of a gesture it acted on. */
    private final class TouchHandler implements RecyclerView.OnItemTouchListener,
            GestureDetector.OnGestureListener {
        private final GestureDetector detector;
        private boolean consumeRest;

        TouchHandler() {
            detector = new GestureDetector(recyclerView.getContext(), this);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                consumeRest = false;
            }
            detector.onTouchEvent(e);
            return consumeRest;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            detector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public void onLongPress(@NonNull MotionEvent e) {
            if (SelectionTracker.this.onLongPress(e)) {
                consumeRest = true;
            }
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            if (onTap(e)) {
                consumeRest = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(@NonNull MotionEvent e) {
        }

        @Override
        public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float dx, float dy) {
            return false;
        }

        @Override
        public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float vx, float vy) {
            return false;
        }
    }

    /** A long click on an item view (touch or performLongClick) selects the item at its centre. */
    private final View.OnLongClickListener itemLongClick = view -> {
        float x = view.getLeft() + view.getTranslationX() + view.getWidth() / 2f;
        float y = view.getTop() + view.getTranslationY() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        try {
            return onLongPress(e);
        } finally {
            e.recycle();
        }
    };

    private void attach() {
        recyclerView.addOnItemTouchListener(new TouchHandler());
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // This replaces any long-click listener already on the item view, and views attached
            // later get the tracker's listener too. The library detects long presses through its
            // touch handling and leaves item views' own listeners alone.
            recyclerView.getChildAt(i).setOnLongClickListener(itemLongClick);
        }
        recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(@NonNull View view) {
                        view.setOnLongClickListener(itemLongClick);
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(@NonNull View view) {
                    }
                });
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {
        final String selectionId;
        final RecyclerView recyclerView;
        final ItemKeyProvider<K> keyProvider;
        final ItemDetailsLookup<K> detailsLookup;
        final StorageStrategy<K> storage;
        SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                @NonNull StorageStrategy<K> storageStrategy) {
            // The library's Builder rejects a blank selection id or a RecyclerView that has no
            // adapter yet. This stub checks neither; while the adapter is null, itemChanged simply
            // skips the redraw.
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storageStrategy;
        }

        @NonNull
        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        @NonNull
        public SelectionTracker<K> build() {
            SelectionTracker<K> tracker = new SelectionTracker<>(this);
            tracker.attach();
            return tracker;
        }
    }
}
