// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class ProcessOutputTypes {
    public static final Key<Object> SYSTEM = new Key<>("system");
    public static final Key<Object> STDOUT = new Key<>("stdout");
    public static final Key<Object> STDERR = new Key<>("stderr");
}
