// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.regex.Pattern;

/** Drops the ANSI escape sequences from text and hands it on with its output type. */
public class AnsiEscapeDecoder {
    private static final Pattern ESCAPE = Pattern.compile("\u001B\\[[0-9;?]*[A-Za-z]");

    public interface ColoredTextAcceptor {
        void coloredTextAvailable(String text, Key attributes);
    }

    public void escapeText(String text, Key outputType, ColoredTextAcceptor acceptor) {
        acceptor.coloredTextAvailable(ESCAPE.matcher(text).replaceAll(""), outputType);
    }
}
