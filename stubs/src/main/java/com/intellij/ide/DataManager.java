// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.AsyncResult;
import org.jetbrains.concurrency.Promise;

import javax.swing.JComponent;
import java.awt.Component;

public abstract class DataManager {
    private static final String PROVIDER_KEY = "DataProvider";

    public static DataManager getInstance() {
        return ApplicationManager.getApplication().getService(DataManager.class);
    }

    public abstract DataContext getDataContext();

    public abstract DataContext getDataContext(Component component);

    public abstract AsyncResult<DataContext> getDataContextFromFocus();

    public abstract Promise<DataContext> getDataContextFromFocusAsync();

    public static void registerDataProvider(JComponent component, DataProvider provider) {
        component.putClientProperty(PROVIDER_KEY, provider);
    }

    public static DataProvider getDataProvider(JComponent component) {
        Object p = component.getClientProperty(PROVIDER_KEY);
        return p instanceof DataProvider ? (DataProvider) p : null;
    }

    public static void removeDataProvider(JComponent component) {
        component.putClientProperty(PROVIDER_KEY, null);
    }
}
