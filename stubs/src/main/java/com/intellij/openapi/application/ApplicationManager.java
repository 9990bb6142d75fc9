// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.application;

public class ApplicationManager {
    protected static Application ourApplication;

    /** The running application; the host starts it on first call. */
    public static Application getApplication() {
        Application app = ourApplication;
        return app != null ? app : com.intellij.standin.ApplicationImpl.start();
    }

    public static void setApplication(Application application) {
        ourApplication = application;
    }
}
