// Stand-in for the JediTerm terminal library bundled with the IDE (com.jediterm): only the members this project calls.
package com.jediterm.terminal;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/** A terminal connection on a process's standard streams (read from once the connection is initialized). */
public abstract class ProcessTtyConnector implements TtyConnector {
    protected final Process myProcess;
    private final Charset charset;
    private InputStreamReader reader;

    public ProcessTtyConnector(Process process, Charset charset) {
        this.myProcess = process;
        this.charset = charset;
    }

    /**
     * Made on the first read or ready() call rather than in the constructor as in JediTerm;
     * synchronized so concurrent first callers share one reader.
     */
    private synchronized InputStreamReader reader() {
        if (reader == null) reader = new InputStreamReader(myProcess.getInputStream(), charset);
        return reader;
    }

    public Process getProcess() {
        return myProcess;
    }

    @Override
    public boolean init(Questioner q) {
        return isConnected();
    }

    @Override
    public void close() {
        myProcess.destroy();
    }

    @Override
    public int read(char[] buf, int offset, int length) throws IOException {
        return reader().read(buf, offset, length);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        myProcess.getOutputStream().write(bytes);
        myProcess.getOutputStream().flush();
    }

    @Override
    public void write(String string) throws IOException {
        write(string.getBytes(charset));
    }

    @Override
    public boolean isConnected() {
        return myProcess.isAlive();
    }

    @Override
    public int waitFor() throws InterruptedException {
        return myProcess.waitFor();
    }

    @Override
    public boolean ready() throws IOException {
        return reader().ready();
    }
}
