/*
 * A thread that drains an input stream line by line, printing each line to standard output and
 * logging it as a warning, until end of stream or interruption.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ErrorStreamHandler extends Thread {
    private static final Logger log = Logger.getInstance(ErrorStreamHandler.class);

    InputStream ins;
    public ErrorStreamHandler(InputStream ins) {
        super();
        this.ins = ins;
    }

    @Override
    public void run() {
        // The interrupt flag is checked only between lines, because readLine blocks. Closing the
        // reader also closes ins. Any read failure is logged as an error and ends the thread.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ins))) {
            while (true && !isInterrupted()) {
                // 使用readLine()方法逐行读取流的内容
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                System.out.println(line);
                log.warn(line);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
