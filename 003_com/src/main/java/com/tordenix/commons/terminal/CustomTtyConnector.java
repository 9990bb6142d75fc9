package com.tordenix.commons.terminal;

import com.jediterm.terminal.TtyConnector;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A terminal connection whose raw streams can also be handed to a process wrapper.
 */
public interface CustomTtyConnector extends TtyConnector {
    InputStream getInputStream();

    OutputStream getOutputStream();
}
