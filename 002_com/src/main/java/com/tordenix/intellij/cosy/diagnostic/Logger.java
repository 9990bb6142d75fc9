/*
 * Wraps the platform logger so that each call takes a key into the cosy.ErrorMessages bundle
 * instead of literal text. CosyErrors.errorMessage resolves the key, plus optional details, into
 * text, and the delegate receives it at the same level. Each of the four levels has overloads for
 * key only, key with Throwable, and key with details; error alone also has one taking both.
 */
package com.tordenix.intellij.cosy.diagnostic;

import com.tordenix.intellij.cosy.ui.search.location.CosyErrors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Cosy Logger。
 */
public class Logger {
    /**
     * Platform logger obtained for the calling class; every message ends up here.
     */
    private final com.intellij.openapi.diagnostic.Logger delegate;


    /**
     * Private, so instances come only from getInstance.
     */
    private Logger(com.intellij.openapi.diagnostic.Logger delegate) {
        this.delegate = delegate;
    }

    @NotNull
    public static Logger getInstance(@NotNull Class<?> clazz) {
        // Each call builds a new wrapper around the platform logger for that class.
        com.intellij.openapi.diagnostic.Logger delegate = com.intellij.openapi.diagnostic.Logger.getInstance(clazz);
        return new Logger(delegate);
    }

    // ---------------- debug ----------------
    public void debug(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key) {
        this.delegate.debug(CosyErrors.errorMessage(key));
    }

    public void debug(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @Nullable Throwable throwable) {
        this.delegate.debug(CosyErrors.errorMessage(key), throwable);
    }

    /**
     * A call with a key and one Throwable binds to the Throwable overload, since Java prefers it
     * over varargs, so the throwable is attached rather than formatted into the text.
     */
    public void debug(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @NotNull Object... details) {
        this.delegate.debug(CosyErrors.errorMessage(key, details));
    }

    // ---------------- info ----------------
    public void info(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key) {
        this.delegate.info(CosyErrors.errorMessage(key));
    }

    public void info(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @Nullable Throwable throwable) {
        this.delegate.info(CosyErrors.errorMessage(key), throwable);
    }

    public void info(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @NotNull Object... details) {
        this.delegate.info(CosyErrors.errorMessage(key, details));
    }

    // ---------------- warn ----------------
    public void warn(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key) {
        this.delegate.warn(CosyErrors.errorMessage(key));
    }

    public void warn(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @Nullable Throwable throwable) {
        this.delegate.warn(CosyErrors.errorMessage(key), throwable);
    }

    public void warn(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @NotNull Object... details) {
        this.delegate.warn(CosyErrors.errorMessage(key, details));
    }

    // ---------------- Error ----------------
    public void error(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key) {
        this.delegate.error(CosyErrors.errorMessage(key));
    }

    public void error(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @Nullable Throwable throwable) {
        this.delegate.error(CosyErrors.errorMessage(key), throwable);
    }

    public void error(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @NotNull Object... details) {
        this.delegate.error(CosyErrors.errorMessage(key, details));
    }

    /**
     * Details go into the resolved message, while the throwable is passed separately to the
     * delegate as the attached cause.
     */
    public void error(@PropertyKey(resourceBundle = "cosy.ErrorMessages") String key, @Nullable Throwable throwable, @NotNull Object... details) {
        this.delegate.error(CosyErrors.errorMessage(key, details), throwable);
    }
}
