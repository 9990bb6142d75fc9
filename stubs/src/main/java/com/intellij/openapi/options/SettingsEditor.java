// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The editor of a settings object (a run configuration): reset from it, applied to it. */
public abstract class SettingsEditor<Settings> implements Disposable {
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private JComponent component;

    protected abstract void resetEditorFrom(Settings s);

    protected abstract void applyEditorTo(Settings s) throws ConfigurationException;

    protected abstract JComponent createEditor();

    protected void disposeEditor() {
    }

    public final JComponent getComponent() {
        if (component == null) component = createEditor();
        return component;
    }

    public final void resetFrom(Settings s) {
        resetEditorFrom(s);
    }

    public final void applyTo(Settings s) throws ConfigurationException {
        applyEditorTo(s);
    }

    public final void addSettingsEditorListener(Runnable listener) {
        listeners.add(listener);
    }

    protected final void fireEditorStateChanged() {
        for (Runnable l : listeners) l.run();
    }

    @Override
    public final void dispose() {
        disposeEditor();
    }
}
