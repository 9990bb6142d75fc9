// Stand-in for the IDE platform (IntelliJ Platform API): the host's reading of plugin descriptors.
package com.intellij.standin;

import com.intellij.openapi.diagnostic.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The descriptors the host loads from the classpath: its own META-INF/host.xml (the host's built-in services)
 * and every META-INF/plugin.xml, with the optional config files their depends elements name.
 */
public final class PluginXml {
    private static final Logger LOG = Logger.getInstance(PluginXml.class);

    /** One descriptor file: the plugin it belongs to and its root element. */
    public static final class Descriptor {
        public final String id;
        public final String name;
        public final String version;
        public final URL url;
        public final Element root;

        Descriptor(String id, String name, String version, URL url, Element root) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.url = url;
            this.root = root;
        }
    }

    /** An extension: its qualified point name ("com.intellij.toolWindow") and its element. */
    public static final class Extension {
        public final String point;
        public final Element element;
        public final Descriptor owner;

        Extension(String point, Element element, Descriptor owner) {
            this.point = point;
            this.element = element;
            this.owner = owner;
        }

        public String attr(String name) {
            String v = element.getAttribute(name);
            return v.isEmpty() ? null : v;
        }
    }

    public final List<Descriptor> descriptors = new ArrayList<>();
    public final List<Extension> extensions = new ArrayList<>();

    public static PluginXml load(ClassLoader loader) {
        PluginXml xml = new PluginXml();
        xml.loadAll(loader, "META-INF/host.xml", null);
        xml.loadAll(loader, "META-INF/plugin.xml", null);
        return xml;
    }

    private void loadAll(ClassLoader loader, String path, Descriptor parent) {
        try {
            Enumeration<URL> urls = loader.getResources(path);
            for (URL url : Collections.list(urls)) load(loader, url, parent);
        } catch (Exception e) {
            LOG.error("cannot read " + path, e);
        }
    }

    private void load(ClassLoader loader, URL url, Descriptor parent) throws Exception {
        Element root;
        try (InputStream in = url.openStream()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            root = f.newDocumentBuilder().parse(in).getDocumentElement();
        }
        Descriptor d = parent != null
                ? new Descriptor(parent.id, parent.name, parent.version, url, root)
                : new Descriptor(text(root, "id", text(root, "name", url.toString())), text(root, "name", null), text(root, "version", null), url, root);
        descriptors.add(d);
        LOG.info("loaded " + url);
        for (Element ext : children(root, "extensions")) {
            String ns = ext.getAttribute("defaultExtensionNs");
            if (ns.isEmpty()) ns = ext.getAttribute("xmlns");
            for (Element e : children(ext, null)) extensions.add(new Extension(ns.isEmpty() ? e.getTagName() : ns + "." + e.getTagName(), e, d));
        }
        for (Element dep : children(root, "depends")) {
            String file = dep.getAttribute("config-file");
            if (!file.isEmpty()) loadAll(loader, "META-INF/" + file, d);
        }
    }

    /** The extensions registered on the point with the given qualified name. */
    public List<Extension> extensions(String point) {
        List<Extension> list = new ArrayList<>();
        for (Extension e : extensions) if (e.point.equals(point)) list.add(e);
        return list;
    }

    /** The elements with the tag under each descriptor's section (e.g. "actions", "applicationListeners"). */
    public List<Element> sections(String section) {
        List<Element> list = new ArrayList<>();
        for (Descriptor d : descriptors) list.addAll(children(d.root, section));
        return list;
    }

    public static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        // the JDK's DOM caches its child lists, so a descriptor is walked by one thread at a time
        synchronized (parent.getOwnerDocument()) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) list.add((Element) n);
            }
        }
        return list;
    }

    public static String text(Element parent, String tag, String dflt) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? dflt : list.get(0).getTextContent().trim();
    }

    public static String attr(Element e, String name) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? null : v;
    }
}
