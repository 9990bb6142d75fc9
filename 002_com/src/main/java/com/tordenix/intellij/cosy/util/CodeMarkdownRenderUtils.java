/*
 * Renders PlantUML source from markdown code blocks into Swing icons. renderPlantUml first cuts
 * the text to begin at its first '@' and drops any words after the first space on the opening
 * line. addUmlTheme then inserts theme and dpi directives after that line, and renderPlantUmlSvg
 * draws an SVG at scale 2 and loads it through IntelliJ's SVGLoader by reflection. Rendering or
 * loading failures are logged where caught and turned into a null result instead of an exception.
 */
package com.tordenix.intellij.cosy.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.sourceforge.plantuml.FileFormat;
import net.sourceforge.plantuml.FileFormatOption;
import net.sourceforge.plantuml.SourceStringReader;
import net.sourceforge.plantuml.core.DiagramDescription;

/**
 * plantuml工具类
 */
public class CodeMarkdownRenderUtils {
    private static final Logger LOG = Logger.getInstance(CodeMarkdownRenderUtils.class);
    public static final String GRAPH_LANG_PLANTUML = "plantuml";
    public static final String GRAPH_LANG_MERMAID = "mermaid";
    /**
     * Chart language tags callers can check against; of these, only plantuml produces an image
     * from render.
     */
    public static final List<String> LANGUAGE_SUPPORT_CHART = new ArrayList<String>() {
        {
            add(GRAPH_LANG_PLANTUML);
            add(GRAPH_LANG_MERMAID);
        }
    };

    /**
     * The language argument is not consulted: the text is always rendered as PlantUML with the
     * light theme.
     */
    public static Icon render(String text, String language) {
        return renderPlantUml(text, false);
    }

    /**
     * Returns an ImageIcon only for "plantuml" and null for any other language. language must be
     * non-null because equals is called on it.
     */
    public static Object render(String text, String language, boolean isDarkTheme, int maxWidth, int maxHeight) {
        if (language.equals(GRAPH_LANG_PLANTUML)) {
            return renderPlantUml(text, isDarkTheme);

        }
        return null;
    }

    public static ImageIcon renderPlantUml(String text, boolean isDarkTheme) {
        // Discards any preamble before the first '@' so the text starts at a tag such as
        // @startuml. A '@' at index 0, or no '@' at all, leaves the text as it is.
        if (text.indexOf('@') > 0) {
            text = text.substring(text.indexOf('@'));
        }
        int lineBreakOffset = text.indexOf('\n');
        if (lineBreakOffset > 1) {
            String firstLine = text.substring(0, lineBreakOffset);
            int spaceOffset = firstLine.indexOf(' ');
            // Example: "@startuml diagram\nA->B" becomes "@startuml\nA->B". Words after the first
            // space on the opening line are dropped, while the newline and the body stay.
            if (spaceOffset > 1) {
                text = text.substring(0, spaceOffset) + text.substring(lineBreakOffset);
            }
        }

        // addUmlTheme inserts its directives after the first line, so it relies on the trimming
        // above having put the start tag first.
        return renderPlantUmlSvg(addUmlTheme(text, isDarkTheme));
    }

    private static ImageIcon renderPlantUml(String text) {
        SourceStringReader reader = new SourceStringReader(text);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            DiagramDescription desc = reader.outputImage(os);
            if (desc == null || "(Error)".equals(desc.getDescription())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        byte[] imageBytes = os.toByteArray();
        return new ImageIcon(imageBytes);
    }

    private static ImageIcon renderPlantUmlSvg(String text) {
        SourceStringReader reader = new SourceStringReader(text);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The SVG is produced at twice the default scale and loaded below with a scale factor
            // of 1.
            FileFormatOption formatOption = new FileFormatOption(FileFormat.SVG).withScale(2.0);
            DiagramDescription desc = reader.outputImage(bos, formatOption);
            // PlantUML can report a syntax failure through a description of "(Error)" instead of
            // throwing, so both that text and a null description count as failure.
            if (desc == null || "(Error)".equals(desc.getDescription())) {
                if (desc != null) {
                    LOG.warn("Failed to render plantuml: " + desc.getDescription());
                }
                return null;
            }
        } catch (IOException e) {
            LOG.warn("Failed to read plantuml svg", e);
            return null;
        }
        try {
            // 通过反射调用 SVGLoader.load 加载图片
            Class<?> clazzSVGLoader = Class.forName("com.intellij.util.SVGLoader");
            Image image = (Image) ReflectUtil.callStaticMethod(clazzSVGLoader, "load", new Class[]{InputStream.class, float.class}, new ByteArrayInputStream(bos.toByteArray()), 1F);
            if (image == null) {
                return null;
            }
            return new ImageIcon(image);
        } catch (Exception e) {
            LOG.warn("Failed to render plantuml svg", e);
        }
        return null;
    }

    private static String addUmlTheme(String text, boolean isDarkTheme) {
        int lineBreakOffset = text.indexOf('\n');
        if (lineBreakOffset > 0) {
            StringBuilder headers = new StringBuilder(text.substring(0, lineBreakOffset));
            headers.append('\n');
            if (SystemInfo.isMac) {
                headers.append("!theme ").append(isDarkTheme ? "crt-amber" : "plain").append('\n');
                headers.append("skinparam backgroundColor transparent\n");
            }
            headers.append("skinparam dpi 150").append('\n');

            text = headers + text.substring(lineBreakOffset);
        }
        return text;
    }
}
