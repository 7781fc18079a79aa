// Stand-in for the Everisk SDK's CrashListener: told of each exception that the CrashController reports.
package com.misarel.everisk.core.crash;

public interface CrashListener {
    void onCrash(Throwable ex);
}
