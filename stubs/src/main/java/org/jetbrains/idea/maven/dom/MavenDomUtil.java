// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.dom;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.idea.maven.dom.model.MavenDomModule;
import org.jetbrains.idea.maven.dom.model.MavenDomModules;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/** Edits poms. */
public final class MavenDomUtil {
    private MavenDomUtil() {
    }

    /** The pom as an editable model, or null when it cannot be read. */
    public static MavenDomProjectModel getMavenDomProjectModel(Project project, VirtualFile pom) {
        File file = new File(pom.getPath());
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            return null;
        }
        Element root = doc.getDocumentElement();
        // Unlike the IDE's model, which edits the pom's in-memory PSI inside a write command, this
        // stub writes the whole re-indented document straight to the file after each change and
        // refreshes the virtual file.
        Runnable save = () -> {
            try {
                javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.transform(new DOMSource(doc), new StreamResult(file));
                pom.refresh(false, false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        return new MavenDomProjectModel() {
            @Override
            public MavenDomModule getPackaging() {
                return value -> {
                    child(root, "packaging").setTextContent(value);
                    save.run();
                };
            }

            @Override
            public MavenDomModules getModules() {
                return () -> value -> {
                    Element module = doc.createElement("module");
                    module.setTextContent(value);
                    child(root, "modules").appendChild(module);
                    save.run();
                };
            }
        };
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        Element created = parent.getOwnerDocument().createElement(name);
        parent.appendChild(created);
        return created;
    }
}
