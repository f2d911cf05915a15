// Stand-in for Firebase Performance Monitoring, which can't be reached here: it keeps whether
// collection is enabled in memory, and measures nothing.
package com.google.firebase.perf;

public final class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private boolean performanceCollectionEnabled = true;

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isPerformanceCollectionEnabled() {
        return performanceCollectionEnabled;
    }

    public synchronized void setPerformanceCollectionEnabled(boolean enabled) {
        performanceCollectionEnabled = enabled;
    }
}
