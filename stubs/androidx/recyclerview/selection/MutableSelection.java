// Small replacement for androidx.recyclerview.selection's MutableSelection (the library is not
// served here): a Selection the app creates itself, for SelectionTracker.copySelection to fill.
package androidx.recyclerview.selection;

public final class MutableSelection<K> extends Selection<K> {
    public MutableSelection() {
    }
}
