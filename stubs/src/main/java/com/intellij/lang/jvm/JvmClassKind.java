// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.jvm;

public enum JvmClassKind {
    CLASS, INTERFACE, ANNOTATION, ENUM
}
