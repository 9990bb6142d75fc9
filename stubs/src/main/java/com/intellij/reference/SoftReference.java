// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.reference;

import java.lang.ref.Reference;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> {
    public SoftReference(T referent) {
        super(referent);
    }

    /** The referent, or null for a null or cleared reference. */
    public static <T> T dereference(Reference<T> ref) {
        return ref == null ? null : ref.get();
    }
}
