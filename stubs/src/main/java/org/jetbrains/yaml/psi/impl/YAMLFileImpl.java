// Stand-in for the IDE's bundled YAML plugin (org.jetbrains.yaml): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YAMLFile;

/** The element tree of a YAML file. */
public abstract class YAMLFileImpl implements YAMLFile {
}
