package com.misarel.everisk.core.crash;

import com.misarel.andJni.JniLib1564808968;

public final class CrashController {
    private static String TAG;
    private static CrashController instance;
    Thread.UncaughtExceptionHandler defaultHandler;
    ExceptionHandler handler;
    private CrashListener listener;
    private boolean started;
    public int timeout;

    static {
        TAG = "Controller -UncaughtException";
        instance = null;
    }

    /**
     * Starts with timeout 60000, not started, and no listener or saved default handler. Each
     * instance builds its own handler bound to itself.
     */
    private CrashController() {
        this.timeout = 60000;
        this.defaultHandler = null;
        this.listener = null;
        this.started = false;
        this.handler = new ExceptionHandler(this);
    }

    // bodies are dispatched to native code by index
    public static final synchronized CrashController getInstance() {
        return (CrashController) JniLib1564808968.cL(13);
    }

    public static void reportException(Throwable ex) {
        JniLib1564808968.cV(ex, 14);
    }

    public final synchronized void init() {
        JniLib1564808968.cV(this, 12);
    }
}
