// Stand-in for the IDE platform (IntelliJ Platform API): the host's pass that shows the hints of inlay providers.
package com.intellij.standin;

import com.intellij.codeInsight.hints.InlayHintsCollector;
import com.intellij.codeInsight.hints.InlayHintsProvider;
import com.intellij.codeInsight.hints.InlayHintsSink;
import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * When an editor of a project file is made, runs the inlay providers registered for the file's language
 * (codeInsight.inlayProvider: language, implementationClass) over the file's tree, each element from the top down,
 * and shows their hints as block inlays of the editor; a click on a hint goes to its presentation.
 */
public final class InlayHintsPass implements EditorFactoryListener {
    private static final Logger LOG = Logger.getInstance(InlayHintsPass.class);
    private static final String POINT = "com.intellij.codeInsight.inlayProvider";

    /**
     * Hints are computed once, when the editor is made, and never again on edits, unlike the
     * platform's pass, which reruns as the document changes.
     */
    @Override
    public void editorCreated(EditorFactoryEvent event) {
        Editor editor = event.getEditor();
        Project project = editor.getProject();
        PsiFile file = project == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        if (file != null) run(editor, file);
    }

    /** Runs the providers of the file's language over its tree and adds their hints to the editor. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void run(Editor editor, PsiFile file) {
        ApplicationImpl app = (ApplicationImpl) ApplicationManager.getApplication();
        String language = languageOf(file);
        Set<String> classes = new HashSet<>();
        for (PluginXml.Extension e : app.plugins().extensions(POINT)) {
            if (language.equals(e.attr("language"))) classes.add(e.attr("implementationClass"));
        }
        if (classes.isEmpty()) return;
        InlayHintsSink sink = (offset, relatesToPrecedingText, showAbove, priority, presentation) ->
                editor.getInlayModel().addBlockElement(offset, relatesToPrecedingText, showAbove, priority, new Renderer(presentation));
        for (Object provider : app.getExtensions(POINT)) {
            if (!classes.remove(provider.getClass().getName())) continue;
            InlayHintsProvider p = (InlayHintsProvider) provider;
            try {
                // createSettings() gives the provider's default settings; the platform passes the
                // settings stored for the provider instead.
                InlayHintsCollector collector = p.getCollectorFor(file, editor, p.createSettings(), sink);
                if (collector != null) walk(file, collector, editor, sink);
            } catch (RuntimeException ex) {
                LOG.warn("inlay provider " + provider.getClass().getName() + " failed on " + file.getName(), ex);
            }
        }
        // Only clicks reach the presentations in this stub; the platform also forwards mouse moves
        // and exits, so hover effects do not show here.
        editor.getContentComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                for (Inlay<?> inlay : editor.getInlayModel().getBlockElementsInRange(0, editor.getDocument().getTextLength())) {
                    Rectangle bounds = inlay.getBounds();
                    if (inlay.getRenderer() instanceof Renderer && bounds != null && bounds.contains(e.getPoint())) {
                        ((Renderer) inlay.getRenderer()).presentation.mouseClicked(e, new Point(e.getX() - bounds.x, e.getY() - bounds.y));
                    }
                }
            }
        });
    }

    private static boolean walk(PsiElement element, InlayHintsCollector collector, Editor editor, InlayHintsSink sink) {
        if (!collector.collect(element, editor, sink)) return false;
        for (PsiElement child : element.getChildren()) {
            if (!walk(child, collector, editor, sink)) return false;
        }
        return true;
    }

    /** The file's language, or its file type's when the plain tree names none. */
    private static String languageOf(PsiFile file) {
        String id = file.getLanguage().getID();
        FileType type = file.getFileType();
        return id.isEmpty() && type instanceof LanguageFileType ? ((LanguageFileType) type).getLanguage().getID() : id;
    }

    /** Draws a hint's presentation in its inlay. */
    public static final class Renderer implements EditorCustomElementRenderer {
        final InlayPresentation presentation;

        Renderer(InlayPresentation presentation) {
            this.presentation = presentation;
        }

        @Override
        public int calcWidthInPixels(Inlay inlay) {
            return presentation.getWidth();
        }

        @Override
        public int calcHeightInPixels(Inlay inlay) {
            return presentation.getHeight();
        }

        @Override
        public void paint(Inlay inlay, Graphics g, Rectangle targetRegion, TextAttributes textAttributes) {
            Graphics2D g2 = (Graphics2D) g.create(targetRegion.x, targetRegion.y, targetRegion.width, targetRegion.height);
            try {
                presentation.paint(g2, textAttributes);
            } finally {
                g2.dispose();
            }
        }
    }
}
