// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util.io;

public interface ByteSequence {
    int length();

    byte byteAt(int index);

    byte[] toBytes();
}
