// Stand-in for the JediTerm terminal library bundled with the IDE (com.jediterm): only the members this project calls.
package com.jediterm.terminal.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The text a terminal shows: its last lines are the screen, the lines before them the history.
 * Listeners hear each change.
 */
public class TerminalTextBuffer {
    private static final int SCREEN_HEIGHT = 24;

    private final StringBuilder text = new StringBuilder();
    private final ReentrantLock lock = new ReentrantLock();
    private final List<TerminalModelListener> listeners = new CopyOnWriteArrayList<>();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void addModelListener(TerminalModelListener listener) {
        listeners.add(listener);
    }

    public void removeModelListener(TerminalModelListener listener) {
        listeners.remove(listener);
    }

    /** Adds the output the terminal received. */
    public void append(String output) {
        lock();
        try {
            text.append(output);
        } finally {
            unlock();
        }
        listeners.forEach(TerminalModelListener::modelChanged);
    }

    public void clear() {
        lock();
        try {
            text.setLength(0);
        } finally {
            unlock();
        }
        listeners.forEach(TerminalModelListener::modelChanged);
    }

    public String getScreenLines() {
        lock();
        try {
            return text.substring(screenStart());
        } finally {
            unlock();
        }
    }

    public LinesBuffer getHistoryBuffer() {
        lock();
        try {
            return new LinesBuffer(text.substring(0, screenStart()));
        } finally {
            unlock();
        }
    }

    private int screenStart() {
        int start = text.length();
        for (int lines = 0; lines < SCREEN_HEIGHT; lines++) {
            start = text.lastIndexOf("\n", start - 1);
            if (start < 0) {
                return 0;
            }
        }
        return start + 1;
    }
}
