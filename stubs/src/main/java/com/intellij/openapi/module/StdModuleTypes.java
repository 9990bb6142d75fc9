// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.module;

public final class StdModuleTypes {
    public static final ModuleType<?> JAVA = new ModuleType<Object>("JAVA_MODULE") {
        @Override
        public String getName() {
            return "Java";
        }

        @Override
        public String getDescription() {
            return "Java module";
        }
    };

    private StdModuleTypes() {
    }
}
