package com.taobao.hsf.junit;

/**
 * Hooks around one test run. before and after bracket spring context initialization, and a null
 * from loadClass falls back to default class loading.
 */
interface Behavior {

    /**
     * Override this if you want to hijack/intercept the
     * {@link ClassLoader#loadClass(String)} interaction.
     *
     * @param name fully qualified class name. or resource name like path/to/file
     * @return a class instance. if returns null, the default implementation will be used
     * @throws ClassNotFoundException if the class cannot be loaded
     */
    Class loadClass(String name) throws ClassNotFoundException;

    /**
     * Called before spring context is initialized.
     */
    void before();

    /**
     * Called after spring context is initialized.
     */
    void after();
}
