package com.tordenix.intellij.runner.function.extension;

import com.tordenix.commons.fc.Runtime;
import com.intellij.openapi.projectRoots.JavaSdkVersion;
import com.intellij.openapi.projectRoots.JavaSdkVersionUtil;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.EnumSet;
import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * The Java runtime group: the Java runtimes of Function Compute; an SDK of Java 11 or later runs as java11, an
 * older one as java8.
 */
public class JavaRuntimeGroupInformation extends SdkBasedRuntimeGroupInformation {

    @Override
    public Set<Runtime> runtimeSet() {
        return EnumSet.of(Runtime.JAVA8, Runtime.JAVA11);
    }

    @Override
    public Set<String> languageIdSet() {
        return ImmutableSet.of("JAVA_MODULE", "JAVA_PROJECT");
    }

    @Override
    protected Runtime runtimeForSdk(Sdk sdk) {
        JavaSdkVersion version = JavaSdkVersionUtil.getJavaSdkVersion(sdk);
        if (version == null) {
            return null;
        }
        return version.isAtLeast(JavaSdkVersion.JDK_11) ? Runtime.JAVA11 : Runtime.JAVA8;
    }
}
