// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiPlainTextFileImpl;
import com.intellij.psi.xml.XmlTag;
import com.intellij.standin.PluginXml;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** An XML file's tree, as the host gives it for a .xml file: its elements read with the JDK's XML parser. */
public class XmlFileImpl extends PsiPlainTextFileImpl {
    public XmlFileImpl(Project project, VirtualFile file, String text) {
        super(project, file, text);
    }

    /** The root element, or null when the text is not well-formed XML. */
    public XmlTag getRootTag() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(getText().getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            return new Tag(root);
        } catch (Exception e) {
            return null;
        }
    }

    private final class Tag extends UserDataHolderBase implements XmlTag {
        private final Element element;

        Tag(Element element) {
            this.element = element;
        }

        @Override
        public XmlTag findFirstSubTag(String qname) {
            List<Element> children = PluginXml.children(element, qname);
            return children.isEmpty() ? null : new Tag(children.get(0));
        }

        @Override
        public String getAttributeValue(String qname) {
            return element.hasAttribute(qname) ? element.getAttribute(qname) : null;
        }

        @Override
        public Project getProject() {
            return XmlFileImpl.this.getProject();
        }
    }
}
