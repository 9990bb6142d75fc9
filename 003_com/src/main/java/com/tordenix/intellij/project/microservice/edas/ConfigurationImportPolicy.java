/*
 * Lists the choices for an import that meets existing configuration. toString gives the Chinese
 * label shown to users instead of the constant name.
 */
package com.tordenix.intellij.project.microservice.edas;

public enum  ConfigurationImportPolicy {
    // 终止导入
    abort,
    // 跳过
    skip,
    // 覆盖
    overwrite;

    @Override
    public String toString() {
        switch (this.name()) {
            case "abort":
                return "终止导入";
            case "skip":
                return "跳过";
            case "overwrite":
                return "覆盖";
            // All three constants have a case, so this fallback only returns the constant name.
            default:
                return super.toString();
        }
    }
}
