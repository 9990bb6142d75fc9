// Stand-in for the IDE's bundled YAML plugin (org.jetbrains.yaml): only the members this project calls.
package org.jetbrains.yaml.psi;



/** A YAML mapping of keys to values. */
public interface YAMLMapping extends YAMLValue {
    YAMLKeyValue getKeyValueByKey(String key);

    java.util.Collection<YAMLKeyValue> getKeyValues();
}
