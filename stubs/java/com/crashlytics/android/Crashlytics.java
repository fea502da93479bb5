// Stand-in for the Crashlytics crash reporter (an outside crash-reporting service, not rebuilt here):
// it keeps the reported exceptions in memory and writes them to the log.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public static final List<Throwable> reported = new ArrayList<>();

    public static void logException(Throwable throwable) {
        reported.add(throwable);
        Log.e("Crashlytics", "reported", throwable);
    }
}
