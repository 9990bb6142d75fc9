// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    private String title = "Cannot Save Settings";

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, String title) {
        super(message);
        this.title = title;
    }

    public ConfigurationException(String message, Throwable cause, String title) {
        super(message, cause);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
