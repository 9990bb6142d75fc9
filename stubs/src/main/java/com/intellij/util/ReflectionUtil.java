// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public final class ReflectionUtil {
    /** The public methods of the class, including inherited ones. */
    public static List<Method> getClassPublicMethods(Class<?> aClass) {
        return Arrays.asList(aClass.getMethods());
    }
}
