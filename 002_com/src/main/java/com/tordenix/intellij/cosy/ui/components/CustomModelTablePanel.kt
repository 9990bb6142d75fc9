/*
 * Shows the user's custom chat models in a four-column Swing table with an add button above it. A
 * CardLayout swaps to an empty-state message whenever the backing list is empty. The mutable
 * `models` list is the shared state: the table model reads it directly, and each mutation path
 * (addModel, setModels, removeModel, the edit dialog and the enable checkbox) changes the list
 * first and then fires the matching table event. A press in the actions column starts a cell edit,
 * and ActionEditor works out which icon or checkbox was hit and calls back into the panel. After a
 * removal, disable or edit, the panel compares the model key with the persisted selected model and
 * may publish a refresh on the message bus of the first open, undisposed project.
 */
package com.tordenix.intellij.cosy.ui.components

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassItem
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult
import com.tordenix.intellij.cosy.service.ByokConfigService
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting
import com.tordenix.intellij.qoder.ui.search.enums.ChatModelClassEnum
import com.tordenix.intellij.qoder.ui.search.component.chat.chooser.ChatModelClassChooser
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelClassNotifier
import com.tordenix.intellij.qoder.util.ColorUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.ProjectManager
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import icons.LingmaIcons
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractCellEditor
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.SwingUtilities
import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableCellRenderer

/**
 * Table panel for displaying and managing custom models
 *
 * Features:
 * 1. Empty state: Show simple text when no models exist
 * 2. Add model: Open dialog for adding models
 * 3. Edit model: Open dialog for editing model
 * 4. Delete model: Delete model from list
 * 5. Enable/Disable: Toggle model enabled state
 */
class CustomModelTablePanel : JPanel(BorderLayout()) {

    companion object {
        /**
         * Used only to log when the currently selected model is replaced in the chat selector.
         */
        private val LOG: Logger = Logger.getInstance(CustomModelTablePanel::class.java)

        // Column indices
        private const val COLUMN_MODEL = 0
        private const val COLUMN_TAG = 1
        private const val COLUMN_PROVIDER = 2
        /**
         * These indices must match the branches in getValueAt and getColumnName and the four
         * columns reported by getColumnCount; COLUMN_ACTIONS is the only editable column.
         */
        private const val COLUMN_ACTIONS = 3
    }

    // Data model
    internal val models = mutableListOf<CustomModelItem>()

    // Table model
    private val tableModel = CustomModelTableModel(models)

    // Table component
    private val table = JBTable(tableModel)

    // Empty state panel
    private val emptyPanel = EmptyStatePanel()

    // Content panel using CardLayout
    private val contentPanel = JPanel(CardLayout())

    // Byok config
    var byokConfig: ByokConfigResult? = null

    // Callback for model list changes
    var onModelChanged: (() -> Unit)? = null

    /**
     * setupUI runs during construction, and the panel starts on the empty card because `models` is
     * still empty at that point.
     */
    init {
        setupUI()
    }

    /**
     * Initialize UI components
     */
    private fun setupUI() {
        // Style the container panel
        border = JBUI.Borders.empty(0)

        // Create toolbar panel
        val toolbarPanel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
            isOpaque = false
            // Six pixels of bottom padding separate the add button from the table border.
            border = JBUI.Borders.empty(0, 0, 6, 0)
        }

        // Add button
        val addButton = JButton(CosyBundle.message("settings.custom.model.add.button")).apply {
            // The button always opens the add flow; showAddModelDialog returns silently when no
            // configuration is available.
            addActionListener {
                showAddModelDialog()
            }
        }
        toolbarPanel.add(addButton)

        add(toolbarPanel, BorderLayout.NORTH)

        // Setup table
        setupTable()

        // Add table panel
        val tableScrollPane = JBScrollPane(table).apply {
            // A one-pixel line in the standard border color frames the scroll pane.
            border = JBUI.Borders.customLine(JBColor.border(), 1)
        }
        // The card names "table" and "empty" must match the strings passed to show() in
        // updateViewState.
        contentPanel.add(tableScrollPane, "table")

        // Add empty panel
        contentPanel.add(emptyPanel, "empty")

        add(contentPanel, BorderLayout.CENTER)

        // Initialize with empty state
        updateViewState()
    }

    /**
     * Setup table appearance and behavior
     */
    private fun setupTable() {
        table.apply {
            // Remove cell grid lines
            setShowGrid(false)
            // With the grid off and zero spacing, cells leave no gaps, so the renderer backgrounds
            // join into continuous rows.
            intercellSpacing = Dimension(0, 0)

            // Set row height
            rowHeight = 36

            // Configure table header
            tableHeader.reorderingAllowed = false
            tableHeader.resizingAllowed = true

            // Remove selection highlight
            selectionBackground = background
            // Setting the selection colors equal to the normal colors hides row selection; the
            // renderers also force the table background for the same effect.
            selectionForeground = foreground
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        }

        // Set column widths
        val columnModel = table.columnModel
        // These are only starting widths, because the header still lets the user resize columns.
        columnModel.getColumn(COLUMN_MODEL).preferredWidth = 200
        columnModel.getColumn(COLUMN_TAG).preferredWidth = 120
        columnModel.getColumn(COLUMN_PROVIDER).preferredWidth = 150
        columnModel.getColumn(COLUMN_ACTIONS).preferredWidth = 120

        // Set custom cell renderer for no-border rendering
        val cellRenderer = ModelCellRenderer()
        // The model and provider columns share one ModelCellRenderer instance, and the tag and
        // actions columns get their own renderers.
        for (i in 0 until tableModel.columnCount) {
            when (i) {
                COLUMN_MODEL -> columnModel.getColumn(i).cellRenderer = cellRenderer
                COLUMN_TAG -> columnModel.getColumn(i).cellRenderer = TagRenderer()
                COLUMN_PROVIDER -> columnModel.getColumn(i).cellRenderer = cellRenderer
                COLUMN_ACTIONS -> {
                    // Use custom renderer and editor for actions column
                    columnModel.getColumn(i).cellRenderer = ActionRenderer()
                    // Only the actions column gets an editor, which matches isCellEditable in the
                    // table model.
                    columnModel.getColumn(i).cellEditor = ActionEditor()
                }
            }
        }

        // Start editing the actions cell on mouse press
        table.addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                val row = table.rowAtPoint(e.point)
                val column = table.columnAtPoint(e.point)

                // rowAtPoint returns -1 below the last row, so presses on empty space are ignored;
                // the isEditing check stops an edit that is already running from being restarted.
                if (row >= 0 && column == COLUMN_ACTIONS && !table.isEditing) {
                    // Starting the edit puts ActionEditor's live components, with their listeners,
                    // in place of the painted renderer image.
                    table.editCellAt(row, column, e)
                }
            }
        })

        // Style table header
        table.tableHeader.apply {
            // The header uses the tool-window background and the auxiliary text color.
            background = ColorUtil.getToolWindowBackgroundColor()
            foreground = ColorUtil.getAuxiliaryForegroundColor()
        }
    }

    /**
     * Update view state - show empty panel when no models, table when models exist
     */
    private fun updateViewState() {
        // The cast holds because contentPanel is created with a CardLayout.
        val cardLayout = contentPanel.layout as CardLayout
        // Called after every change to the list size; for example, removing the only model
        // switches the view to the empty text.
        if (models.isEmpty()) {
            cardLayout.show(contentPanel, "empty")
        } else {
            cardLayout.show(contentPanel, "table")
        }
    }

    /**
     * Show add model dialog
     */
    private fun showAddModelDialog() {
        // Nothing happens when the config service returns no configuration.
        val config = ByokConfigService.getByokConfig() ?: return

        // toList gives the dialog a separate list holding the current entries.
        val dialog = AddModelDialog(config, models.toList())
        // showAndGet is true only when the dialog is confirmed, so a cancel leaves the list
        // untouched.
        if (dialog.showAndGet()) {
            val newItems = dialog.resultItems
            if (newItems.isEmpty()) {
                return // Nothing added
            }

            // Add all new models to the list
            for (item in newItems) {
                // Each item goes through addModel, so each one fires its own insert event and
                // onModelChanged call; adding three models notifies three times.
                addModel(item)
            }
        }
    }

    /**
     * Show edit model dialog for the given row
     */
    internal fun showEditModelDialog(row: Int) {
        // Rows outside the current list are ignored.
        if (row < 0 || row >= models.size) return

        val config = ByokConfigService.getByokConfig() ?: return
        val existingItem = models[row]
        // The old key is captured before the dialog runs, because the edited result may carry a
        // new key that would no longer match the persisted selection.
        val oldModelKey = existingItem.modelKey

        // The row being edited is left out of existingModels.
        val dialog = AddModelDialog(
            byokConfig = config,
            existingModels = models.filterIndexed { index, _ -> index != row },
            editItem = existingItem
        )
        if (dialog.showAndGet()) {
            // An edit uses only the first result item; an empty result leaves the row unchanged.
            val updatedItem = dialog.resultItems.firstOrNull() ?: return
            // The row is replaced with the returned object, and the single-row update event then
            // repaints it.
            models[row] = updatedItem
            tableModel.fireTableRowsUpdated(row, row)
            onModelChanged?.invoke()
            // Update ChatModeClass selector display if this model is currently selected
            updateSelectedModelDisplayNameIfSelected(oldModelKey, updatedItem)
        }
    }

    /**
     * Add a new model to the list
     */
    fun addModel(item: CustomModelItem) {
        // The item is appended first and the insert is fired at size-1; for example, with two
        // models the new one becomes row 2.
        models.add(item)
        tableModel.fireTableRowsInserted(models.size - 1, models.size - 1)
        updateViewState()
        onModelChanged?.invoke()
    }

    /**
     * Set models list
     */
    fun setModels(items: List<CustomModelItem>) {
        // Replaces the whole list and fires a full data change; unlike addModel and removeModel,
        // it does not invoke onModelChanged.
        models.clear()
        models.addAll(items)
        tableModel.fireTableDataChanged()
        updateViewState()
    }

    /**
     * Get current models list
     */
    fun getModels(): List<CustomModelItem> {
        // Returns a copy, so callers cannot change the backing list through it.
        return models.toList()
    }

    /**
     * Remove a model at the given index
     */
    fun removeModel(index: Int) {
        // Invalid indices are ignored without any message.
        if (index in models.indices) {
            val removedModel = models[index]
            // The key is read before removeAt because the item is no longer in the list
            // afterwards.
            val removedModelKey = removedModel.modelKey
            models.removeAt(index)
            tableModel.fireTableRowsDeleted(index, index)
            updateViewState()
            onModelChanged?.invoke()
            // Check if the deleted model was selected, switch to default if so
            switchToDefaultModelIfSelected(removedModelKey)
        }
    }

    /**
     * Check if the removed or disabled model is currently selected in ChatModeClass selector.
     * If so, switch to the default model (auto) and notify listeners.
     */
    private fun switchToDefaultModelIfSelected(disabledModelKey: String) {
        // Returns early when the persistent settings hold no state.
        val cosySetting = CosyPersistentSetting.getInstance().state ?: return
        val currentSelected = cosySetting.chatModeClassSelected

        // If the disabled model is not currently selected, do nothing
        if (currentSelected != disabledModelKey) {
            return
        }

        // Reached only when the stored selection equals the removed or disabled key exactly.
        LOG.info("Disabled model '$disabledModelKey' is currently selected, switching to auto model")

        // Build the default auto model
        val autoModelItem = ChatModelClassItem(
            ChatModelClassEnum.AUTO,
            ChatModelClassChooser.buildAutoModelClassResult()
        )

        // Notify the first open project to switch to auto model
        ProjectManager.getInstance().openProjects.forEach { project ->
            if (!project.isDisposed) {
                // The topic listeners on this project's bus receive the auto model item; the
                // return right after means only the first undisposed project in openProjects is
                // notified, and nothing is sent when no project is open.
                project.messageBus.syncPublisher(ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER)
                    .refreshModelClass(autoModelItem)
                return
            }
        }
    }

    /**
     * Update ChatModeClass Selector display if the model is currently selected.
     * Called when a model is edited and needs to update the displayed name in the chat panel.
     */
    private fun updateSelectedModelDisplayNameIfSelected(oldModelKey: String, editedItem: CustomModelItem) {
        // Returns early when the persistent settings hold no state.
        val cosySetting = CosyPersistentSetting.getInstance().state ?: return
        val currentSelected = cosySetting.chatModeClassSelected

        // Check if this model is currently selected (compare by old key or new key in case name changed)
        if (currentSelected != oldModelKey && currentSelected != editedItem.modelKey) {
            return
        }

        // Reached when the stored selection equals either key; for example, with selection "a" and
        // an edit that renames "a" to "b", the old key matches.
        LOG.info("Model '$oldModelKey' is currently selected, updating model selector with new name '${editedItem.modelDisplayName.localizedName}'")

        // Build updated ChatModelClassItem
        val modelClassResult = ChatModelClassResult().apply {
            // The result is built from the edited item: its key becomes the name, and the tag
            // strings "VL" and "Reasoning" set the multimodal and reasoning flags; price factors
            // are fixed at 0.0 and the item is marked enabled and not default.
            name = editedItem.modelKey
            enabled = true
            isDefault = false
            multiModalSupported = editedItem.tags.contains("VL")
            reasoningSupported = editedItem.tags.contains("Reasoning")
            priceFactor = 0.0
            originalPriceFactor = 0.0
        }

        // The first argument is null here, whereas the auto item in switchToDefaultModelIfSelected
        // passes ChatModelClassEnum.AUTO.
        val chatModelClassItem = ChatModelClassItem(null, modelClassResult)

        // Notify the first open project to update the model selector display
        ProjectManager.getInstance().openProjects.forEach { project ->
            if (!project.isDisposed) {
                // This uses the same first-project-only publishing as
                // switchToDefaultModelIfSelected.
                project.messageBus.syncPublisher(ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER)
                    .refreshModelClass(chatModelClassItem)
                return
            }
        }
    }

    /**
     * Empty state panel
     */
    private class EmptyStatePanel : JPanel() {
        init {
            // A left-aligned flow with no gaps places the message at the top-left of the empty
            // card.
            layout = FlowLayout(FlowLayout.LEFT, 0, 0)
            isOpaque = false

            val textLabel = JBLabel(CosyBundle.message("settings.custom.model.empty.text")).apply {
                // The message uses the auxiliary text color.
                foreground = ColorUtil.getAuxiliaryForegroundColor()
            }
            add(textLabel)
        }
    }

    /**
     * Table model
     */
    private inner class CustomModelTableModel(
        private val data: List<CustomModelItem>
    ) : AbstractTableModel() {

        /**
         * `data` is the outer panel's models list itself, so the row count follows list changes as
         * soon as the matching fire call is made.
         */
        override fun getRowCount(): Int = data.size

        /**
         * Fixed at four, matching the column constants 0 to 3.
         */
        override fun getColumnCount(): Int = 4

        /**
         * Header texts come from the message bundle; any other index gets an empty header.
         */
        override fun getColumnName(column: Int): String = when (column) {
            COLUMN_MODEL -> CosyBundle.message("settings.custom.model.column.model")
            COLUMN_TAG -> CosyBundle.message("settings.custom.model.column.tag")
            COLUMN_PROVIDER -> CosyBundle.message("settings.custom.model.column.provider")
            COLUMN_ACTIONS -> CosyBundle.message("settings.custom.model.column.actions")
            else -> ""
        }

        /**
         * The tag column returns the raw tag list for TagRenderer, and the actions column returns
         * the whole item so ActionRenderer and ActionEditor can read its enabled flag.
         */
        override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = when (columnIndex) {
            COLUMN_MODEL -> data[rowIndex].modelDisplayName.localizedName
            COLUMN_TAG -> data[rowIndex].tags
            COLUMN_PROVIDER -> data[rowIndex].providerDisplayName.localizedName
            COLUMN_ACTIONS -> data[rowIndex]  // Return item for editor/renderer
            else -> null
        }

        /**
         * The declared classes line up with the kinds of values getValueAt returns for each
         * column.
         */
        override fun getColumnClass(columnIndex: Int): Class<*> = when (columnIndex) {
            COLUMN_TAG -> List::class.java
            COLUMN_ACTIONS -> CustomModelItem::class.java
            else -> String::class.java
        }

        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
            // Only Actions column is editable
            return columnIndex == COLUMN_ACTIONS
        }
    }

    /**
     * Default cell renderer for basic columns - empty border with horizontal padding
     */
    private class ModelCellRenderer : DefaultTableCellRenderer() {
        override fun getTableCellRendererComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            hasFocus: Boolean,
            row: Int,
            column: Int
        ): Component {
            // DefaultTableCellRenderer returns itself, which is a JLabel, so the cast below holds.
            val component = super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column
            )

            (component as JLabel).apply {
                // Adds eight pixels of horizontal padding on each side of the text.
                border = JBUI.Borders.empty(0, 8)
                foreground = ColorUtil.getTextForegroundColor()
                background = table?.background  // Always use table background (no selection color)
            }

            return component
        }
    }

    /**
     * Tag column renderer - left aligned with padding
     */
    internal class TagRenderer : DefaultTableCellRenderer() {
        /**
         * Builds a new panel with one rounded label per tag on every call.
         */
        override fun getTableCellRendererComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            hasFocus: Boolean,
            row: Int,
            column: Int
        ): Component {
            val wrapperPanel = JPanel(GridBagLayout()).apply {
                isOpaque = true
                background = table?.background  // Always use table background
            }

            val tagPanel = JPanel(FlowLayout(FlowLayout.LEFT, 4, 0)).apply {
                isOpaque = false
            }

            // Null or non-list values fall back to an empty list, which gives a blank cell.
            val tags = value as? List<*> ?: emptyList<Any>()

            for (tag in tags) {
                // Each tag is shown with its toString text.
                val tagText = tag.toString()
                // Each JBColor pairs a light-theme and a dark-theme color, and the active IDE
                // theme decides which one is used.
                val fgColor = JBColor(Color(0x5B7083), Color(0x8B9DAF))
                val bgColor = JBColor(Color(0xF0F4F8), Color(0x3C3F41))

                // Label painting its own rounded background
                val tagLabel = object : JLabel(tagText) {
                    // The label fills a rounded rectangle with arc 8 in its background color, then
                    // paints its text on top; it is non-opaque so that super does not paint a
                    // square background over the fill.
                    override fun paintComponent(g: Graphics) {
                        // Drawing on a copy keeps the antialias hint and color change out of the
                        // table's Graphics; the copy is disposed in finally.
                        val g2 = g.create() as Graphics2D
                        try {
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                            g2.color = background
                            g2.fillRoundRect(0, 0, width, height, 8, 8)
                        } finally {
                            g2.dispose()
                        }
                        // super paints the text with the original Graphics after the copy has been
                        // disposed.
                        super.paintComponent(g)
                    }
                }.apply {
                    foreground = fgColor
                    background = bgColor
                    isOpaque = false
                    border = JBUI.Borders.empty(2, 6)
                    // Tag text is shrunk to 10 points.
                    font = font.deriveFont(10f)
                }
                tagPanel.add(tagLabel)
            }

            // A WEST anchor with weightx 1.0 keeps the tags at the left edge while GridBag centers
            // them vertically in the 36-pixel row.
            val constraints = GridBagConstraints().apply {
                anchor = GridBagConstraints.WEST
                weightx = 1.0
            }
            wrapperPanel.add(tagPanel, constraints)

            return wrapperPanel
        }
    }

    /**
     * Actions column renderer - custom component for edit, delete, enable toggle
     */
    private inner class ActionRenderer : DefaultTableCellRenderer() {
        /**
         * Paints a static image of the edit, delete, enable label and checkbox controls; these
         * components have no listeners, so clicks take effect only through ActionEditor once
         * editing starts.
         */
        override fun getTableCellRendererComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            hasFocus: Boolean,
            row: Int,
            column: Int
        ): Component {
            val wrapperPanel = JPanel(GridBagLayout()).apply {
                isOpaque = true
                background = table?.background
            }

            val actionPanel = JPanel(FlowLayout(FlowLayout.LEFT, 6, 0)).apply {
                isOpaque = false
            }

            // When the value is not a CustomModelItem, only the empty wrapper is returned.
            val item = value as? CustomModelItem
            if (item != null) {
                // Edit button
                val editBtn = JLabel(LingmaIcons.EditGrey16Icon).apply {
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR)
                    toolTipText = CosyBundle.message("settings.custom.model.action.edit")
                }
                actionPanel.add(editBtn)

                // Delete button
                val deleteBtn = JLabel(LingmaIcons.DeleteGrey16Icon).apply {
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR)
                    toolTipText = CosyBundle.message("settings.custom.model.action.delete")
                }
                actionPanel.add(deleteBtn)

                // Enable/Disable label
                val enableLabel = JLabel(CosyBundle.message("settings.custom.model.action.enable")).apply {
                    foreground = ColorUtil.getTextForegroundColor()
                    font = font.deriveFont(12f)
                }
                actionPanel.add(enableLabel)

                // Enable checkbox
                val enableCheckBox = JBCheckBox().apply {
                    // `this.isSelected` refers to the checkbox, not the renderer parameter of the
                    // same name.
                    this.isSelected = item.enabled
                    isOpaque = false
                    // The tooltip names the action a click would take: "disable" when the item is
                    // currently enabled.
                    toolTipText = if (item.enabled) {
                        CosyBundle.message("settings.custom.model.action.disable")
                    } else {
                        CosyBundle.message("settings.custom.model.action.enable")
                    }
                }
                actionPanel.add(enableCheckBox)
            }

            val constraints = GridBagConstraints().apply {
                anchor = GridBagConstraints.WEST
                weightx = 1.0
            }
            // The same WEST anchor and weight as TagRenderer keep the controls at the left of the
            // cell.
            wrapperPanel.add(actionPanel, constraints)

            return wrapperPanel
        }
    }

    /**
     * Actions column editor - handles clicks on edit, delete, enable toggle
     * Also responsible for rendering the editing component
     */
    internal inner class ActionEditor : AbstractCellEditor(), javax.swing.table.TableCellEditor {

        /**
         * The row under edit, set in getTableCellEditorComponent and -1 before the first edit;
         * every action checks it against models.size before using it.
         */
        private var currentRow: Int = -1
        /**
         * One set of components is reused for every row edited; only their state and currentRow
         * change on each call.
         */
        private val wrapperPanel = JPanel(GridBagLayout()).apply {
            isOpaque = true
        }

        private val actionPanel = JPanel(FlowLayout(FlowLayout.LEFT, 6, 0))
        private val editBtn = JLabel(LingmaIcons.EditGrey16Icon).apply {
            cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR)
            toolTipText = CosyBundle.message("settings.custom.model.action.edit")
        }
        private val deleteBtn = JLabel(LingmaIcons.DeleteGrey16Icon).apply {
            cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR)
            toolTipText = CosyBundle.message("settings.custom.model.action.delete")
        }
        private val enableLabel = JLabel().apply {
            foreground = ColorUtil.getTextForegroundColor()
            font = font.deriveFont(12f)
        }
        private val enableCheckBox = JBCheckBox().apply {
            isOpaque = false
        }

        init {
            actionPanel.add(editBtn)
            actionPanel.add(deleteBtn)
            actionPanel.add(enableLabel)
            actionPanel.add(enableCheckBox)

            val constraints = GridBagConstraints().apply {
                anchor = GridBagConstraints.WEST
                weightx = 1.0
            }
            wrapperPanel.add(actionPanel, constraints)

            // Handle checkbox change
            enableCheckBox.addActionListener {
                // A toggle writes the new state straight into the item, fires a row update and
                // notifies; only unchecking can switch the chat selection to auto.
                val itemModels = this@CustomModelTablePanel.models
                if (currentRow >= 0 && currentRow < itemModels.size) {
                    val disabledItem = itemModels[currentRow]
                    disabledItem.enabled = enableCheckBox.isSelected
                    this@CustomModelTablePanel.tableModel.fireTableRowsUpdated(currentRow, currentRow)
                    this@CustomModelTablePanel.onModelChanged?.invoke()
                    if (!enableCheckBox.isSelected) {
                        // A disabled model that is currently selected is swapped for the auto
                        // model.
                        this@CustomModelTablePanel.switchToDefaultModelIfSelected(disabledItem.modelKey)
                    }
                }
            }

            // Handle edit button
            editBtn.addMouseListener(object : MouseAdapter() {
                // A direct click on the icon acts on the row recorded when editing last started.
                override fun mouseClicked(e: MouseEvent) {
                    val itemModels = this@CustomModelTablePanel.models
                    if (currentRow >= 0 && currentRow < itemModels.size) {
                        this@CustomModelTablePanel.showEditModelDialog(currentRow)
                    }
                }
            })

            // Handle delete button
            deleteBtn.addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    val itemModels = this@CustomModelTablePanel.models
                    if (currentRow >= 0 && currentRow < itemModels.size) {
                            // Deletion requires a yes in the confirmation dialog; closing it or
                            // choosing no keeps the model.
                            val confirm = JOptionPane.showConfirmDialog(
                                this@CustomModelTablePanel,
                                CosyBundle.message("settings.custom.model.delete.confirm"),
                                CosyBundle.message("settings.custom.model.delete.title"),
                                JOptionPane.YES_NO_OPTION
                            )
                            if (confirm == JOptionPane.YES_OPTION) {
                                this@CustomModelTablePanel.removeModel(currentRow)
                            }
                        }
                    }
                })
        }

        /**
         * JTable calls this when editing starts; it loads the row's state into the shared
         * components and returns the wrapper panel.
         */
        override fun getTableCellEditorComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            row: Int,
            column: Int
        ): Component {
            currentRow = row
            val item = value as? CustomModelItem
            // A missing item shows the checkbox as checked.
            enableCheckBox.isSelected = item?.enabled ?: true
            enableLabel.text = CosyBundle.message("settings.custom.model.action.enable")
            enableCheckBox.toolTipText = if (item?.enabled == true) {
                CosyBundle.message("settings.custom.model.action.disable")
            } else {
                CosyBundle.message("settings.custom.model.action.enable")
            }
            // The wrapper takes the table background so the editor looks like the renderer.
            wrapperPanel.background = table?.background

            // After returning component, handle mouse click on components
            if (table != null) {
                // mousePosition is null when the pointer is outside the table, and in that case no
                // action is triggered here.
                val mousePos = table.mousePosition
                if (mousePos != null) {
                    // Deferred until JTable has added and laid out the editor component, so that
                    // hit-testing finds the real child components.
                    SwingUtilities.invokeLater {
                        // The mouse point is translated into cell-local coordinates; for example,
                        // a press at x=530 in the actions cell, which starts at x=470 with the
                        // preferred widths, becomes x=60 inside wrapperPanel.
                        val cellRect = table.getCellRect(row, column, false)
                        val clickedX = mousePos.x - cellRect.x
                        val clickedY = mousePos.y - cellRect.y

                        // Returns the innermost component at that point; a press between controls
                        // lands on a panel, which matches no branch, so nothing happens.
                        val component = SwingUtilities.getDeepestComponentAt(
                            wrapperPanel,
                            clickedX,
                            clickedY
                        )

                        if (component == editBtn) {
                            if (currentRow >= 0 && currentRow < this@CustomModelTablePanel.models.size) {
                                this@CustomModelTablePanel.showEditModelDialog(currentRow)
                            }
                        } else if (component == deleteBtn) {
                            if (currentRow >= 0 && currentRow < this@CustomModelTablePanel.models.size) {
                                val confirm = JOptionPane.showConfirmDialog(
                                    this@CustomModelTablePanel,
                                    CosyBundle.message("settings.custom.model.delete.confirm"),
                                    CosyBundle.message("settings.custom.model.delete.title"),
                                    JOptionPane.YES_NO_OPTION
                                )
                                if (confirm == JOptionPane.YES_OPTION) {
                                    this@CustomModelTablePanel.removeModel(currentRow)
                                }
                            }
                        } else if (component == enableCheckBox) {
                            // doClick toggles the checkbox and fires its action listener, which
                            // reuses the toggle logic set up in init.
                            enableCheckBox.doClick()
                        }
                    }
                }
            }

            return wrapperPanel
        }

        /**
         * Returns the live item at currentRow, or null when that row is out of range, such as
         * after the last row has been deleted.
         */
        override fun getCellEditorValue(): Any? {
            val itemModels = this@CustomModelTablePanel.models
            return if (currentRow >= 0 && currentRow < itemModels.size) {
                itemModels[currentRow]
            } else {
                null
            }
        }
    }
}
