/*
 * Read-only form of the generator's metadata JSON, filled by Gson in
 * ScaService.getProjectMetadata. Each option holds its choices and a default, and dependencies
 * come in named groups of DependencyParam.
 */
package com.tordenix.commons.sca.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the project generator, as its metadata document gives them.
 */
public class ScaMetadata {
    /**
     * The project types carry the generator path that GeneratorModel.setAction can take.
     */
    private Options<BuildTypeParam> type;
    private Options<BasicParam> packaging;
    private Options<BasicParam> javaVersion;
    private Options<BasicParam> language;
    private Options<BasicParam> bootVersion;
    private Options<DependencyGroup> dependencies;

    public Options<BuildTypeParam> getType() {
        return type;
    }

    public Options<BasicParam> getPackaging() {
        return packaging;
    }

    public Options<BasicParam> getJavaVersion() {
        return javaVersion;
    }

    public Options<BasicParam> getLanguage() {
        return language;
    }

    public Options<BasicParam> getBootVersion() {
        return bootVersion;
    }

    public Options<DependencyGroup> getDependencies() {
        return dependencies;
    }

    /** The choices of one option and the one chosen by default. */
    public static class Options<T> {
        /**
         * Mapped from the JSON member "default", which is a Java keyword and cannot name a field.
         */
        @SerializedName("default")
        private String defaultValue;
        /**
         * Starts empty, so a document without values gives an empty list rather than null.
         */
        private List<T> values = new ArrayList<>();

        public String getDefaultValue() {
            return defaultValue;
        }

        public List<T> getValues() {
            return values;
        }
    }

    /** A named group of dependencies. */
    public static class DependencyGroup {
        private String name;
        /**
         * Starts empty for the same reason as Options.values.
         */
        private List<DependencyParam> values = new ArrayList<>();

        public String getName() {
            return name;
        }

        public List<DependencyParam> getValues() {
            return values;
        }
    }
}
