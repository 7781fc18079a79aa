// Stand-in for FMOD's Java side (org.fmod.FMOD): keeps the context that the sound engine (libfmod.so) plays
// through, from init until close.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context gContext = null;

    public static boolean init(Context context) {
        gContext = context;
        return true;
    }

    public static void close() {
        gContext = null;
    }
}
