package com.tordenix.intellij.cosy.ui.components

import com.tordenix.intellij.cosy.ui.search.enums.PromptEnhanceStatus
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement
import com.tordenix.intellij.qoder.util.ColorUtil
import icons.LingmaIcons
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.function.Consumer
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * prompt optimize button component, used to enhance and recover the prompt text.
 *
 * default show optimize button,
 * after optimize, the optimize button is hidden,
 * show the undo optimize button.
 *
 */
class PromptOptimizeComponent : JPanel() {

    /**
     * optimize button, used to enhance the prompt text.
     */
    val optimizeLabel: JLabel = JLabel(LingmaIcons.OptimizeActiveIcon).apply {
        disabledIcon = LingmaIcons.OptimizeDisabledIcon
        background = ColorUtil.getEditorBackgroundColor()
        toolTipText = CosyBundle.message("chat.input.optimize.disabled.tips")
    }

    /**
     * undo optimize button, used to recover the text before optimize.
     */
    val undoOptimizeLabel: JLabel = JLabel(LingmaIcons.UndoGrey20Icon).apply {
        background = ColorUtil.getEditorBackgroundColor()
        toolTipText = CosyBundle.message("chat.input.optimize.undo.shortcut.tips")
    }

    /**
     * current prompt enhance status.
     */
    var promptEnhanceStatus: PromptEnhanceStatus = PromptEnhanceStatus.IDLE
        private set

    /**
     * the text before optimize, used in undo optimize button.
     */
    var textBeforeEnhance: String? = null
        private set

    /**
     * the context tags before optimize, used in undo optimize button.
     */
    var contextTagsBeforeEnhance: List<ChatContextTag>? = null
        private set

    /**
     * the text area elements before optimize, used in undo optimize button.
     */
    var textAreaElementsBeforeEnhance: List<ChatInputElement>? = null
        private set

    /**
     * starts disabled with the optimize label visible and status IDLE, as for an empty input.
     */
    init {
        layout = BoxLayout(this, BoxLayout.X_AXIS)
        // the panel is transparent so the parent background shows around the labels.
        isOpaque = false

        add(optimizeLabel)
        add(undoOptimizeLabel)

        // initialize with no text
        changeOptimizeLabelStyle(false, false)
    }

    /**
     * whether the optimize button is enabled.
     */
    fun isOptimizeEnabled(): Boolean = optimizeLabel.isEnabled

    /**
     * whether the undo optimize button is enabled.
     */
    fun isUndoEnabled(): Boolean = undoOptimizeLabel.isEnabled

    /**
     * set the optimize button click listener.
     * @param listener click event handler
     */
    fun setOnOptimizeClick(listener: Consumer<MouseEvent>) {
        addLabelListener(optimizeLabel, listener)
    }

    /**
     * set the undo optimize button click listener.
     * @param listener click event handler
     */
    fun setOnUndoClick(listener: Consumer<MouseEvent>) {
        addLabelListener(undoOptimizeLabel, listener)
    }

    /**
     * add the mouse listener to the label.
     * @param label the label
     * @param listener the click event handler
     */
    private fun addLabelListener(label: JLabel, listener: Consumer<MouseEvent>) {
        // each call adds another listener and never removes the earlier one, so calling a setter
        // twice runs both handlers on a click.
        label.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // mouseClicked fires even while the label is disabled, so the handler has to check
                // isOptimizeEnabled or isUndoEnabled itself.
                listener.accept(e)
            }

            // the hover background only shows if the label is opaque; it is never made opaque
            // here.
            override fun mouseEntered(e: MouseEvent) {
                // show the background color when the mouse is entered
                label.background = ColorUtil.getButtonHoverBackgroundColor()
            }

            override fun mouseExited(e: MouseEvent) {
                // show the default background color when the mouse is exited
                label.background = ColorUtil.getEditorBackgroundColor()
            }
        })
    }

    /**
     * change the optimize button style.
     * @param enabled whether the button is enabled
     * @param undo whether use the undo button (switch the button after optimize)
     */
    fun changeOptimizeLabelStyle(enabled: Boolean, undo: Boolean) {
        if (undo) {
            // show the undo button
            optimizeLabel.isVisible = false
            undoOptimizeLabel.isVisible = true
            setLabelEnabled(undoOptimizeLabel, enabled)
            // switching styles also resets the status, so calling this after startOptimizing
            // leaves OPTIMIZING behind.
            this.promptEnhanceStatus = PromptEnhanceStatus.OPTIMIZED
        } else {
            // show the optimize button
            optimizeLabel.isVisible = true
            undoOptimizeLabel.isVisible = false
            setLabelEnabled(optimizeLabel, enabled)
            this.promptEnhanceStatus = PromptEnhanceStatus.IDLE
            // passing -1 can never exceed the maximum, so the tooltip depends only on the
            // optimizing status and the enabled flag.
            updateOptimizeLabelTooltip(enabled, -1)
        }
    }

    /**
     * start optimizing state, show the loading icon.
     */
    fun startOptimizing() {
        promptEnhanceStatus = PromptEnhanceStatus.OPTIMIZING
        optimizeLabel.isVisible = true
        undoOptimizeLabel.isVisible = false

        // show the optimizing icon
        optimizeLabel.disabledIcon = LingmaIcons.StatusBarLoadingIcon
        setLabelEnabled(optimizeLabel, false)

        optimizeLabel.toolTipText = CosyBundle.message("chat.input.optimize.optimizing.tips")
    }

    /**
     * stop optimizing state, restore the default style.
     * @param isSuccess whether the optimize is successful
     */
    fun stopOptimizing(isSuccess: Boolean) {
        // only the status and disabled icon are reset here; visibility, enabled state and tooltip
        // stay as startOptimizing left them until changeOptimizeLabelStyle is called.
        promptEnhanceStatus =
            if (isSuccess) PromptEnhanceStatus.OPTIMIZED else PromptEnhanceStatus.IDLE

        // restore the default icon
        optimizeLabel.disabledIcon = LingmaIcons.OptimizeDisabledIcon
    }

    /**
     * update the optimize button tooltip based on the text length.
     * @param textLength the text length
     */
    fun updateOptimizeLabelTooltip(textLength: Int) {
        // reuses the label's current enabled state, so call it after any enable change, not
        // before.
        updateOptimizeLabelTooltip(isOptimizeEnabled(), textLength)
    }

    /**
     * update the optimize button tooltip based on the enabled state and text length.
     * @param enabled whether the button is enabled
     * @param textLength the text length
     */
    fun updateOptimizeLabelTooltip(enabled: Boolean, textLength: Int) {
        // the order of the branches sets priority: while optimizing the progress tip wins even
        // over an overlong text, and the length limit wins over the enabled state.
        optimizeLabel.toolTipText = when {
            promptEnhanceStatus == PromptEnhanceStatus.OPTIMIZING ->
                CosyBundle.message("chat.input.optimize.optimizing.tips")

            // the limit is exclusive, so a text of exactly 1000 characters does not get the
            // exceeded tip but 1001 does.
            textLength > MAX_OPTIMIZE_TEXT_LENGTH ->
                String.format(CosyBundle.message("chat.input.optimize.exceeded.tips"), MAX_OPTIMIZE_TEXT_LENGTH)

            enabled -> CosyBundle.message("chat.input.optimize.shortcut.tips")

            else -> CosyBundle.message("chat.input.optimize.disabled.tips")
        }
    }

    /**
     * save the text before optimize.
     * @param text the text before optimize
     */
    fun saveTextBeforeOptimize(text: String) {
        this.textBeforeEnhance = text
    }

    /**
     * save the context tags before optimize.
     * @param contextTags the context tags
     */
    fun saveContextTagsBeforeOptimize(contextTags: List<ChatContextTag>?) {
        // the list is copied, so later edits to the caller's list do not change the saved snapshot
        // used by undo; null stays null.
        this.contextTagsBeforeEnhance = contextTags?.let { ArrayList(it) }
    }

    /**
     * save the text area elements before optimize.
     * @param elements the text area elements
     */
    fun saveTextAreaElementsBeforeOptimize(elements: List<ChatInputElement>?) {
        // copied for the same reason as the context tags; the elements themselves are shared, not
        // copied.
        this.textAreaElementsBeforeEnhance = elements?.let { ArrayList(it) }
    }

    /**
     * clear the text before optimize.
     */
    fun clearTextBeforeOptimize() {
        this.textBeforeEnhance = null
        this.contextTagsBeforeEnhance = null
        this.textAreaElementsBeforeEnhance = null
        // clearing the snapshot also drops the status to IDLE, without changing which label is
        // visible.
        this.promptEnhanceStatus = PromptEnhanceStatus.IDLE
    }

    /**
     * set the label enabled state and cursor.
     * @param label the label
     * @param enabled whether the label is enabled
     */
    private fun setLabelEnabled(label: JLabel, enabled: Boolean) {
        label.isEnabled = enabled
        // the hand cursor marks the label as clickable only while it is enabled.
        label.cursor =
            if (enabled) java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR) else java.awt.Cursor.getPredefinedCursor(
                java.awt.Cursor.DEFAULT_CURSOR
            )
    }

    companion object {
        /**
         * the min text length to enable the optimize button.
         */
        const val MIN_OPTIMIZE_TEXT_LENGTH = 3

        /**
         * the max text length to optimize.
         */
        const val MAX_OPTIMIZE_TEXT_LENGTH = 1000
    }
}
