// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.components;

/** Listed under application-components in plugin.xml: created and initialized when the application starts. */
public interface ApplicationComponent extends BaseComponent {
}
