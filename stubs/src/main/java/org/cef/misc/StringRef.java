// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.misc;

public class StringRef {
    private String value;

    public String get() {
        return value;
    }

    public void set(String value) {
        this.value = value;
    }
}
