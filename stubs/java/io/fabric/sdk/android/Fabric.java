// Stand-in for the Fabric kit loader of the crash-reporting service (not rebuilt here):
// it only keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Object[] kits = new Object[0];

    public static Fabric with(Context context, Object... kits) {
        Fabric.kits = kits;
        return new Fabric();
    }
}
