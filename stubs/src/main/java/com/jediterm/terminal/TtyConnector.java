// Stand-in for the JediTerm terminal library bundled with the IDE (com.jediterm): only the members this project calls.
package com.jediterm.terminal;

import java.awt.Dimension;
import java.io.IOException;

/** The connection a terminal widget reads from and writes to. */
public interface TtyConnector {
    boolean init(Questioner q);

    void close();

    String getName();

    int read(char[] buf, int offset, int length) throws IOException;

    void write(byte[] bytes) throws IOException;

    void write(String string) throws IOException;

    boolean isConnected();

    int waitFor() throws InterruptedException;

    boolean ready() throws IOException;

    default void resize(Dimension termWinSize) {
    }

    default void resize(Dimension termSize, Dimension pixelSize) {
        resize(termSize);
    }
}
