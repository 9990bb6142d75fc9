// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

/** A size that would follow the screen scale; this host's scale is one. */
public abstract class JBValue {
    public abstract int get();

    public static class Float extends JBValue {
        private final float value;

        public Float(float value) {
            this.value = value;
        }

        @Override
        public int get() {
            return Math.round(value);
        }
    }
}
