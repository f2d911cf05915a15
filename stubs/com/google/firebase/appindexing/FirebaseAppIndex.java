// Stand-in for Firebase App Indexing, which can't be reached here: it keeps the actions the app has
// started and not yet ended in memory.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    public final List<Action> startedActions = new ArrayList<>();

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public synchronized Task<Void> start(Action action) {
        startedActions.add(action);
        // This task is already complete and never fails, whereas the one Firebase App Indexing
        // returns finishes later and can fail.
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> end(Action action) {
        startedActions.remove(action);
        return Tasks.forResult(null);
    }
}
