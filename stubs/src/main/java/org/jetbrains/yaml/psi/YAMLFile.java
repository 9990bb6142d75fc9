// Stand-in for the IDE's bundled YAML plugin (org.jetbrains.yaml): only the members this project calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiFile;
import java.util.List;

/** A YAML file as an element tree; its documents in order. */
public interface YAMLFile extends PsiFile {
    List<YAMLDocument> getDocuments();
}
