package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex (served only as an .aar). These VMs load every
 * class without a secondary-dex install, so there is nothing to do.
 */
public final class MultiDex {
    public static void install(Context context) {
    }
}
