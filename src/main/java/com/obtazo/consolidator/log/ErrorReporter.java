package com.obtazo.consolidator.log;

import android.app.Application;

import org.apache.log4j.Logger;

/**
 * Writes any uncaught exception with its stack trace to the app log (so it travels with the log
 * export for feedback), then hands it to the handler that was there before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static Logger Log4j = Logger.getLogger(ErrorReporter.class);
    private static final ErrorReporter instance = new ErrorReporter();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void init(Application application) {
        // A second init keeps the first chain, so this never hands on to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log4j.error("Uncaught exception in thread " + thread.getName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
