// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jdom.Element;

public abstract class BeforeRunTask<T extends BeforeRunTask<?>> implements Cloneable {
    protected final Key<T> myProviderId;
    private boolean enabled = true;

    protected BeforeRunTask(Key<T> providerId) {
        myProviderId = providerId;
    }

    public final Key<T> getProviderId() {
        return myProviderId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Writes the task's settings as attributes of its element (the host keeps its provider and enabled flag). */
    public void writeExternal(Element element) {
    }

    public void readExternal(Element element) {
    }

    @Override
    public BeforeRunTask<?> clone() {
        try {
            return (BeforeRunTask<?>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
