package com.misarel.everisk.core.crash;

import com.misarel.andJni.JniLib1564808968;

/**
 * Holds a back-reference to the controller that created it, for use when an exception arrives.
 */
final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    final CrashController controller;

    ExceptionHandler(CrashController crashController) {
        this.controller = crashController;
    }

    // handled in native code
    @Override
    public final void uncaughtException(Thread t, Throwable ex) {
        JniLib1564808968.cV(this, t, ex, 15);
    }
}
