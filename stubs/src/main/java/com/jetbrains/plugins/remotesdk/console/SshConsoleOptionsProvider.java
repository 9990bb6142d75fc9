// Stand-in for the IDE's remote-run plugin (com.jetbrains.plugins.remotesdk): only the members this project calls.
package com.jetbrains.plugins.remotesdk.console;

import com.intellij.openapi.project.Project;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SSH console settings of a project: its charset. */
public final class SshConsoleOptionsProvider {
    private static final Map<Project, SshConsoleOptionsProvider> PROVIDERS = new ConcurrentHashMap<>();

    private volatile Charset charset = StandardCharsets.UTF_8;

    public static SshConsoleOptionsProvider getInstance(Project project) {
        return PROVIDERS.computeIfAbsent(project, p -> new SshConsoleOptionsProvider());
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }
}
