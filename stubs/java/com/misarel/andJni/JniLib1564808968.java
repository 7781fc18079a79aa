// Stand-in for the Everisk SDK's native dispatcher JniLib1564808968: carries out, by the index that comes last,
// the bodies of CrashController and ExceptionHandler, reaching their private fields by reflection as the native
// code does: 13 getInstance, 12 init, 14 reportException, 15 uncaughtException.
package com.misarel.andJni;

import android.util.Log;

import com.misarel.everisk.core.crash.CrashController;
import com.misarel.everisk.core.crash.CrashListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class JniLib1564808968 {
    private static final String TAG = "Everisk";

    public static Object cL(Object... args) {
        return call(args);
    }

    public static void cV(Object... args) {
        call(args);
    }

    private static Object call(Object[] args) {
        try {
            switch ((Integer) args[args.length - 1]) {
                case 13:
                    return instance();
                case 12:
                    init((CrashController) args[0]);
                    return null;
                case 14:
                    report(CrashController.getInstance(), (Throwable) args[0]);
                    return null;
                case 15:
                    uncaught((Thread.UncaughtExceptionHandler) args[0], (Thread) args[1], (Throwable) args[2]);
                    return null;
                default:
                    throw new IllegalArgumentException("no body with index " + args[args.length - 1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // 13: the singleton (the caller holds CrashController's lock)
    private static CrashController instance() throws ReflectiveOperationException {
        Field instance = field(CrashController.class, "instance");
        if (instance.get(null) == null) {
            Constructor<CrashController> constructor = CrashController.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }
        return (CrashController) instance.get(null);
    }

    // 12: keep the old default handler and install the controller's, once
    private static void init(CrashController controller) throws ReflectiveOperationException {
        Field started = field(CrashController.class, "started");
        if (started.getBoolean(controller)) {
            return;
        }
        field(CrashController.class, "defaultHandler").set(controller, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) field(CrashController.class, "handler").get(controller));
        started.setBoolean(controller, true);
    }

    // 14: report to the log and to the listener, if one is registered
    private static void report(CrashController controller, Throwable ex) throws ReflectiveOperationException {
        Log.e(TAG, "exception reported", ex);
        CrashListener listener = (CrashListener) field(CrashController.class, "listener").get(controller);
        if (listener != null) {
            listener.onCrash(ex);
        }
    }

    // 15: report, then hand on to the handler that was the default before
    private static void uncaught(Thread.UncaughtExceptionHandler handler, Thread thread, Throwable ex) throws ReflectiveOperationException {
        CrashController controller = (CrashController) field(handler.getClass(), "controller").get(handler);
        report(controller, ex);
        Thread.UncaughtExceptionHandler old = (Thread.UncaughtExceptionHandler) field(CrashController.class, "defaultHandler").get(controller);
        if (old != null) {
            old.uncaughtException(thread, ex);
        }
    }
}
