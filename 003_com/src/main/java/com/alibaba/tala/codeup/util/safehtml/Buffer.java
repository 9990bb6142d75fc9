/*
 * Package-private append target for each primitive kind and String, read back through toString.
 */
package com.alibaba.tala.codeup.util.safehtml;

interface Buffer {
    void append(boolean value);

    void append(char value);

    void append(int value);

    void append(long value);

    void append(float value);

    void append(double value);

    void append(String value);

    @Override
    String toString();
}
