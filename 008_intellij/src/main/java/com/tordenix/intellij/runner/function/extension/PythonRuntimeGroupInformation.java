/*
 * Maps a Python SDK to one of three runtimes by the number after the last space in its version
 * text; an SDK without such text gets no runtime (null).
 */
package com.tordenix.intellij.runner.function.extension;

import com.tordenix.commons.fc.Runtime;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.EnumSet;
import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * The Python runtime group: the Python runtimes of Function Compute; an SDK's version text ("Python 2.7.18",
 * "Python 3.6.9", "Python 3.10.4") tells python2.7, python3.6 or python3.
 */
public class PythonRuntimeGroupInformation extends SdkBasedRuntimeGroupInformation {

    @Override
    public Set<Runtime> runtimeSet() {
        return EnumSet.of(Runtime.PYTHON2_7, Runtime.PYTHON3, Runtime.PYTHON36);
    }

    @Override
    public Set<String> languageIdSet() {
        return ImmutableSet.of("PYTHON_MODULE");
    }

    @Override
    protected Runtime runtimeForSdk(Sdk sdk) {
        String version = sdk == null ? null : sdk.getVersionString();
        if (version == null || !version.contains(" ")) {
            return null;
        }
        // For "Python 3.10.4" this yields "3.10.4", which starts with neither "2." nor "3.6", so
        // the result is PYTHON3; "Python 2.7.18" gives PYTHON2_7.
        String number = version.substring(version.lastIndexOf(' ') + 1);
        if (number.startsWith("2.")) {
            return Runtime.PYTHON2_7;
        }
        return number.startsWith("3.6") ? Runtime.PYTHON36 : Runtime.PYTHON3;
    }
}
