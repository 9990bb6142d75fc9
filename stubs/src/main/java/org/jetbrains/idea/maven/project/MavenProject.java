// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.idea.maven.model.MavenId;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/** A Maven project read from its pom.xml: coordinates, packaging and where it builds to. */
public class MavenProject {
    private final File pom;
    private final MavenId mavenId;
    private final String packaging;
    private final String finalName;
    private final String buildDirectory;

    /**
     * Unlike the IDE's class, which the project import builds with properties, parent poms and
     * profiles resolved, this stub parses the pom itself, so ${...} expressions stay as written
     * and only groupId and version come from the parent element.
     */
    public MavenProject(File pom) throws Exception {
        this.pom = pom;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pom);
        Element root = doc.getDocumentElement();
        Element parent = child(root, "parent");
        String groupId = text(root, "groupId", parent == null ? null : text(parent, "groupId", null));
        String version = text(root, "version", parent == null ? null : text(parent, "version", null));
        String artifactId = text(root, "artifactId", null);
        this.mavenId = new MavenId(groupId, artifactId, version);
        this.packaging = text(root, "packaging", "jar");
        Element build = child(root, "build");
        this.finalName = build == null ? artifactId + "-" + version : text(build, "finalName", artifactId + "-" + version);
        String dir = build == null ? null : text(build, "directory", null);
        // Only a leading ${project.basedir}/ is stripped; any other expression in the directory is
        // kept verbatim.
        this.buildDirectory = dir == null ? new File(pom.getParentFile(), "target").getPath()
                : new File(pom.getParentFile(), dir.replace("${project.basedir}/", "")).getPath();
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String name, String fallback) {
        Element e = child(parent, name);
        return e == null ? fallback : e.getTextContent().trim();
    }

    public MavenId getMavenId() {
        return mavenId;
    }

    public VirtualFile getFile() {
        return LocalFileSystem.getInstance().findFileByPath(pom.getPath());
    }

    public VirtualFile getDirectoryFile() {
        return LocalFileSystem.getInstance().findFileByPath(pom.getParent());
    }

    public String getDirectory() {
        return pom.getParent();
    }

    /** The pom file's path. */
    public String getPath() {
        return pom.getPath();
    }

    public String getPackaging() {
        return packaging;
    }

    public String getFinalName() {
        return finalName;
    }

    public String getBuildDirectory() {
        return buildDirectory;
    }

    @Override
    public String toString() {
        return mavenId.getArtifactId();
    }

    /** The profiles activated for the project; the stand-in reads no profile activation, so none. */
    public MavenExplicitProfiles getActivatedProfilesIds() {
        return new MavenExplicitProfiles(java.util.Collections.emptyList());
    }
}
