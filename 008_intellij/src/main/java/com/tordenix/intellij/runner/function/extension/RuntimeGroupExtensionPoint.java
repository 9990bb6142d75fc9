package com.tordenix.intellij.runner.function.extension;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.util.LazyInstance;
import com.intellij.util.KeyedLazyInstance;
import com.intellij.util.xmlb.annotations.Attribute;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class is used to get Pojo from xml,
 * responsity:<br>getting KeyedLazyInstance info from xml file and these instances' key and instance
 */
public class RuntimeGroupExtensionPoint<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
    /**
     * The logger is named after RuntimeGroupInformation, not this class.
     */
    Logger logger = LogManager.getLogger(RuntimeGroupInformation.class);

    @Attribute("implementation")
    public String implementation;

    @Attribute("runtimeGroup")
    public RuntimeGroup runtimeGroup;

    /**
     * The implementation class is looked up by name only on the first getInstance call and then
     * reused.
     */
    private LazyInstance<T> instance = new LazyInstance<T>() {
        @Override
        protected Class<T> getInstanceClass() throws ClassNotFoundException {
            final Class<T> t = RuntimeGroupExtensionPoint.this.findClass(
                    RuntimeGroupExtensionPoint.this.implementation);
            return t;
        }
    };

    /**
     * The key is the name of the runtime group.
     */
    @Override
    public String getKey() {
        // Throws NullPointerException if the runtimeGroup attribute was not set in the extension's
        // XML declaration.
        return this.runtimeGroup.name();
    }

    @NotNull
    @Override
    public T getInstance() {
        return instance.getValue();
    }
}
