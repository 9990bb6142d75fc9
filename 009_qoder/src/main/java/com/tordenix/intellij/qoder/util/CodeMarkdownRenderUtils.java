/*
 * Renders diagram code blocks to Swing icons using the PlantUML library. Before rendering, the
 * diagram's theme lines are replaced with a light or dark theme and a transparent background. Only
 * "plantuml" produces an image: the five-argument render returns null for any other language, and
 * the two-argument render always takes the PlantUML path.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.sourceforge.plantuml.SourceStringReader;
import net.sourceforge.plantuml.core.DiagramDescription;

/**
 * 特殊代码块渲染(plantuml)
 */
public class CodeMarkdownRenderUtils {
    private static final Logger LOG = Logger.getInstance(CodeMarkdownRenderUtils.class);

    public static final String GRAPH_LANG_PLANTUML = "plantuml";
    public static final String GRAPH_LANG_MERMAID = "mermaid";

    public static final List<String> LANGUAGE_SUPPORT_CHART = new ArrayList<String>() {
        {
            add(CodeMarkdownRenderUtils.GRAPH_LANG_MERMAID);
        }
    };

    public static Icon render(String text, String language) {
        return renderPlantUml(text, false);
    }

    /**
     * language must not be null, because equals is called on it directly.
     */
    public static Object render(String text, String language, boolean isDarkTheme, int maxWidth, int maxHeight) {
        // 目前只支持plantuml
        if (language.equals(GRAPH_LANG_PLANTUML)) {
            return renderPlantUml(text, isDarkTheme);
        }
        return null;
    }

    private static Icon renderPlantUml(String text, boolean isDarkTheme) {
        return renderPlantUml(addUmlTheme(text, isDarkTheme));
    }

    /**
     * Writes the first diagram's image into memory and wraps the bytes in an ImageIcon. A null
     * description, an "(Error)" description or an IOException all return null instead of an image.
     */
    private static Icon renderPlantUml(String text) {
        SourceStringReader reader = new SourceStringReader(text);
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            DiagramDescription desc = reader.outputImage(os);
            if (desc == null || "(Error)".equals(desc.getDescription())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        final byte[] imageBytes = os.toByteArray();
        return new ImageIcon(imageBytes);
    }

    private static String addUmlTheme(String text, boolean isDarkTheme) {

        // add theme
        Pattern plantUmlPattern = Pattern.compile("@startuml\\s*(!theme \\w*\\s*)*\\s*((.|\\s)*)\\s*@enduml");
        Matcher m = plantUmlPattern.matcher(text);
        if (m.find()) {
            String body = m.group(2);
            return "@startuml\n" +
                    "!theme " + (isDarkTheme ? "crt-amber" : "plain") + "\n" +
                    "skinparam backgroundColor transparent\n" +
                    body + "\n" +
                    "@enduml";
        }

        return text;
    }

}
