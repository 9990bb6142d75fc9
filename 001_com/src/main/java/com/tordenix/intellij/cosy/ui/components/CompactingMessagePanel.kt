/*
 * Swing status row for context compaction: an icon, a message carrying a loading icon, a retry
 * link shown after failure, and an elapsed-time label on the right. showCompacting resets the row
 * and starts a one-second Swing timer, and showResult stops that timer. A retry click only runs
 * the supplied Runnable. The panel stays in its result state until showCompacting is called again.
 */
package com.tordenix.intellij.cosy.ui.components

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.util.ColorUtil

import icons.LingmaIcons

import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.Timer

/**
 * Compacting message panel
 *
 * Shows compaction progress with the elapsed time, then the result,
 * with a retry link when compaction failed.
 */
class CompactingMessagePanel(private val onRetry: Runnable) : JPanel(BorderLayout()) {

    private val iconLabel = JLabel(LingmaIcons.ContextCompactIcon)

    private val messageLabel = JLabel(
        CosyBundle.message("context.compact.compacting"),
        LingmaIcons.StatusBarLoadingIcon,
        SwingConstants.LEADING
    ).apply {
        font = font.deriveFont(12f)
        foreground = ColorUtil.getAuxiliaryForegroundColor()
    }

    /**
     * Hidden until a failed result. A click on the label runs onRetry and changes nothing in the
     * panel itself.
     */
    private val retryLabel = JLabel(CosyBundle.message("context.compact.compacted.retry")).apply {
        font = font.deriveFont(12f)
        foreground = ColorUtil.getLinkForegroundColor()
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        isVisible = false
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                onRetry.run()
            }
        })
    }

    /**
     * Stays hidden until the timer passes the show threshold. showCompacting hides it again, but
     * showResult does not touch it, so the last elapsed time stays on screen beside the result.
     */
    private val elapsedLabel = JLabel().apply {
        font = font.deriveFont(12f)
        foreground = ColorUtil.getAuxiliaryForegroundColor()
        isVisible = false
    }

    private var tickTimer: Timer? = null
    /**
     * Only meaningful while tickTimer is non-null; each start of the timer resets it.
     */
    private var startTimeMs: Long = 0L

    init {
        isOpaque = false
        border = BorderFactory.createEmptyBorder(4, 4, 4, 4)

        val leftPanel = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(iconLabel)
            add(Box.createHorizontalStrut(ICON_MSG_GAP))
            add(messageLabel)
            add(Box.createHorizontalStrut(MSG_RETRY_GAP))
            add(retryLabel)
        }

        add(leftPanel, BorderLayout.CENTER)
        // The elapsed label takes EAST so it sits at the right edge, while the icon, message and
        // retry row fill CENTER.
        add(elapsedLabel, BorderLayout.EAST)
    }

    /**
     * Show compacting progress and start the elapsed timer.
     */
    fun showCompacting() {
        iconLabel.icon = LingmaIcons.ContextCompactIcon
        messageLabel.text = CosyBundle.message("context.compact.compacting")
        messageLabel.icon = LingmaIcons.StatusBarLoadingIcon
        retryLabel.isVisible = false
        elapsedLabel.isVisible = false
        startElapsedTimer()
        revalidate()
        repaint()
    }

    /**
     * Show the final result and stop the elapsed timer.
     */
    fun showResult(message: String, success: Boolean) {
        stopElapsedTimer()
        // Failure swaps in the warning icon and shows the retry link. The loading icon is removed
        // in both outcomes.
        iconLabel.icon = if (success) LingmaIcons.ContextCompactIcon else LingmaIcons.Warning16GreyIcon
        messageLabel.text = message
        messageLabel.icon = null
        retryLabel.isVisible = !success
        revalidate()
        repaint()
    }

    private fun startElapsedTimer() {
        // Stops a timer left over from an earlier showCompacting, so repeated calls do not leave
        // an orphaned timer still firing onTick.
        stopElapsedTimer()
        startTimeMs = System.currentTimeMillis()
        // A Swing Timer fires on the event dispatch thread, so onTick can update labels directly.
        tickTimer = Timer(TICK_INTERVAL_MS) { onTick() }.apply {
            isRepeats = true
            start()
        }
    }

    private fun stopElapsedTimer() {
        tickTimer?.stop()
        tickTimer = null
    }

    /**
     * Nothing is shown for the first 5000 ms. After that the text is minutes and two-digit
     * seconds; for example, 65,400 ms truncates to 65 s and shows as 1:05. revalidate runs only
     * when the label first becomes visible, because that changes the layout. Later ticks only
     * repaint.
     */
    private fun onTick() {
        val elapsedMs = System.currentTimeMillis() - startTimeMs
        if (elapsedMs >= ELAPSED_SHOW_THRESHOLD_MS) {
            val totalSeconds = (elapsedMs / 1000).toInt()
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            elapsedLabel.text = "%d:%02d".format(minutes, seconds)
            if (!elapsedLabel.isVisible) {
                elapsedLabel.isVisible = true
                revalidate()
            }
            elapsedLabel.repaint()
        }
    }

    companion object {
        private const val ELAPSED_SHOW_THRESHOLD_MS = 5000L
        private const val TICK_INTERVAL_MS = 1000
        private const val ICON_MSG_GAP = 4
        private const val MSG_RETRY_GAP = 12
    }
}
