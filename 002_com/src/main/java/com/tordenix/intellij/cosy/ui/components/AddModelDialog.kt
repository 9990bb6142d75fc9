/*
 * Lets the user pick a provider, a provider type and one or more models from a BYOK configuration,
 * fill in the provider's extra fields, and returns them as CustomModelItem results. The choices
 * cascade: the provider listener rebuilds the type list, the model control and the per-provider
 * input rows, and the type listener rebuilds the model control. When adding, the model control is
 * a multi-select checkbox list, and when editing, it is a single combo box. In edit mode the
 * constructor prefills every control while isPrefilling mutes both listeners. On OK, doValidate
 * checks the required input, then doOKAction either builds the results at once or checks
 * connectivity on a pooled thread and returns to the UI thread to show an error or close with
 * resultItems set.
 */
package com.tordenix.intellij.cosy.ui.components

import com.tordenix.intellij.cosy.core.lsp.params.CheckByokConfigParam
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult
import com.tordenix.intellij.cosy.core.lsp.result.ByokDisplayName
import com.tordenix.intellij.cosy.core.lsp.result.ByokModel
import com.tordenix.intellij.cosy.core.lsp.result.ByokProvider
import com.tordenix.intellij.cosy.core.lsp.result.ByokProviderType
import com.tordenix.intellij.cosy.service.ByokConfigService
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.cosy.util.ByokSecureStorage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ItemEvent
import javax.swing.BoxLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JTextField
import javax.swing.ScrollPaneConstants

/**
 * 添加自定义模型对话框
 */
class AddModelDialog(
    private val byokConfig: ByokConfigResult,
    private val existingModels: List<CustomModelItem>,
    private val editItem: CustomModelItem? = null
) : DialogWrapper(true) {

    /**
     * Logs the connectivity check parameters and its outcome in doOKAction.
     */
    private val log = Logger.getInstance(AddModelDialog::class.java)

    /** 跳过自定义模型连通性校验的开关。置为 true 后 OK 按钮直接添加模型，不请求校验接口。 */
    companion object {
        // Shared by every dialog instance and read each time OK is pressed, not when the dialog is
        // built; @JvmField exposes it to Java as a plain static field.
        @JvmField
        var SKIP_CONFIG_CHECK = false

        /** 模型多选列表高度，可根据需要调整 */
        private const val MODEL_CHECKBOX_LIST_HEIGHT = 120

        /** 动态字段起始 gridy，前 3 行为 固定字段（Provider/Type/Model） */
        private const val DYNAMIC_FIELDS_START_ROW = 3

        /** 垂直 glue 占位行，虚拟行，用于撑开空间推动动态字段归顶 */
        private const val VERTICAL_GLUE_ROW = 100

        /** 用于标记动态字段组件的属性键 */
        private const val DYNAMIC_FIELD_MARKER = "dynamicField"
    }
    /**
     * Index 0 always holds the placeholder with a null provider, so an untouched combo reads as no
     * provider in doValidate and doOKAction.
     */
    private val providerComboBox = JComboBox<ProviderItem>()
    private val typeComboBox = JComboBox<TypeItem>()
    /**
     * Keyed by the provider's field key and rebuilt whenever the provider changes; prefill fills
     * it, doValidate checks it for blanks, and doOKAction copies it, trimmed, into
     * extraFieldValues.
     */
    private val dynamicFields = mutableMapOf<String, JTextField>()
    /**
     * Assigned in createCenterPanel, which DialogWrapper.init() calls; every method that adds rows
     * to it or calls pack depends on that having run.
     */
    private lateinit var mainPanel: JPanel
    // 模型多选区域（添加模式用 CheckBox 列表，编辑模式用 ComboBox）
    private val modelComboBox = JComboBox<ModelItem>()
    private val modelCheckBoxPanel = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
    }
    /**
     * A fixed-height bordered list that scrolls only vertically, so a long model list does not
     * stretch the dialog; it is put on the panel only in add mode.
     */
    private val modelCheckBoxScrollPane = JBScrollPane(modelCheckBoxPanel).apply {
        border = JBUI.Borders.customLine(JBColor.border(), 1)
        horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        minimumSize = JBUI.size(0, MODEL_CHECKBOX_LIST_HEIGHT)
        preferredSize = JBUI.size(0, MODEL_CHECKBOX_LIST_HEIGHT)
    }
    /**
     * Pairs each checkbox with the model it stands for, in display order, so doOKAction can turn
     * ticked boxes back into ByokModel objects without matching labels.
     */
    private val modelCheckBoxes = mutableListOf<Pair<JBCheckBox, ByokModel>>()

    /** 编辑模式标志 */
    private val isEditMode = editItem != null

    /** 预填充标志位：预填充期间 itemStateChanged 不重置动态字段和模型列表，避免覆盖已填充的值 */
    private var isPrefilling = false

    /** 确认添加后的结果（多个模型），取消时为空列表 */
    var resultItems: List<CustomModelItem> = emptyList()
        /**
         * Only buildResultsAndClose writes this, just before the dialog closes with OK, so callers
         * read it after the dialog returns; on cancel it stays empty.
         */
        private set

    init {
        title = if (isEditMode) CosyBundle.message("settings.custom.model.edit.dialog.title") else CosyBundle.message("settings.custom.model.add.dialog.title")
        init()
        // This must come after init(): the prefill and any provider change call
        // updateDynamicFields, which adds rows to mainPanel and packs it, and that panel exists
        // only once createCenterPanel has run.
        setupProviderComboBox()
        // Prefill runs after the listeners are registered, which is why it needs the isPrefilling
        // flag.
        editItem?.let { prefillEditData(it) }
    }

    override fun createCenterPanel(): JComponent {
        mainPanel = JPanel(GridBagLayout()).apply {
            // The base heights 220 and 320 are repeated in updateDynamicFields, which adds 38 per
            // dynamic field; the two places must stay in step.
            preferredSize = JBUI.size(420, if (isEditMode) 220 else 320)
        }
        val gbc = GridBagConstraints().apply {
            fill = GridBagConstraints.HORIZONTAL
            insets = Insets(6, 8, 6, 8)
        }

        // 第 0 行: Provider（必选）
        gbc.gridx = 0; gbc.gridy = 0; gbc.weightx = 0.0; gbc.gridwidth = 1
        mainPanel.add(JBLabel(CosyBundle.message("settings.custom.model.add.dialog.provider") + " *"), gbc)
        gbc.gridx = 1; gbc.weightx = 1.0
        mainPanel.add(providerComboBox, gbc)

        // 第 1 行: Type（必选，初始禁用）
        gbc.gridx = 0; gbc.gridy = 1; gbc.weightx = 0.0
        mainPanel.add(JBLabel(CosyBundle.message("settings.custom.model.add.dialog.type") + " *"), gbc)
        gbc.gridx = 1; gbc.weightx = 1.0
        mainPanel.add(typeComboBox, gbc)

        // 第 2 行: Model（必选）— 编辑模式用 ComboBox，添加模式用 CheckBox 列表
        gbc.gridx = 0; gbc.gridy = 2; gbc.weightx = 0.0
        mainPanel.add(JBLabel(CosyBundle.message("settings.custom.model.add.dialog.model") + " *"), gbc)
        gbc.gridx = 1; gbc.weightx = 1.0
        // Only one of the two model controls is added; the listeners, doValidate and doOKAction
        // branch on isEditMode in the same way, so each mode only uses the control it shows.
        if (isEditMode) {
            mainPanel.add(modelComboBox, gbc)
        } else {
            mainPanel.add(modelCheckBoxScrollPane, gbc)
        }

        // 动态字段区域由 updateDynamicFields 插入到第 3 行之后

        // 垂直 glue 占位：虚拟行 VERTICAL_GLUE_ROW，用于撑开空间推动动态字段归顶
        gbc.gridx = 0; gbc.gridy = VERTICAL_GLUE_ROW; gbc.gridwidth = 2; gbc.weighty = 1.0
        // A weighted filler far below any dynamic row takes the spare vertical space, so the fixed
        // rows and provider fields stay at the top. Dynamic rows start at 3, so a provider would
        // need more than 97 fields before one reached this row.
        gbc.fill = GridBagConstraints.VERTICAL
        mainPanel.add(JPanel().apply { isOpaque = false }, gbc)

        return mainPanel
    }

    /**
     * 初始化 Provider 下拉框，插入占位首项，并注册级联监听器
     */
    private fun setupProviderComboBox() {
        // A null provider list yields only the placeholder item, and a dialog with no real
        // provider can't pass doValidate.
        val providers = byokConfig.providers ?: emptyList()
        val items = mutableListOf<ProviderItem>()
        items.add(ProviderItem(null, CosyBundle.message("settings.custom.model.add.dialog.provider.placeholder")))
        providers.forEach { p ->
            items.add(ProviderItem(p, p.displayName?.localizedName ?: p.key ?: ""))
        }
        // A DefaultComboBoxModel built from an array selects its first element, so the placeholder
        // is the initial choice here and in every model rebuilt below.
        providerComboBox.model = DefaultComboBoxModel(items.toTypedArray())

        // 初始化 Type 下拉框为空占位
        typeComboBox.model = DefaultComboBoxModel(arrayOf(TypeItem(null, CosyBundle.message("settings.custom.model.add.dialog.type.placeholder"))))
        // Type stays disabled until a real provider is chosen; updateTypeComboBox turns it on and
        // off.
        typeComboBox.isEnabled = false

        // 初始化 Model 下拉框为空占位
        modelComboBox.model = DefaultComboBoxModel(arrayOf(ModelItem(null, CosyBundle.message("settings.custom.model.add.dialog.model.placeholder"))))
        modelComboBox.isEnabled = false

        // Provider 级联监听器（预填充期间不触发）
        providerComboBox.addItemListener { e ->
            if (!isPrefilling && e.stateChange == ItemEvent.SELECTED) {
                // Only SELECTED events are handled, so each change runs the cascade once rather
                // than again for the DESELECTED event of the old item. Choosing the placeholder
                // passes null, which disables Type and removes every dynamic row.
                val selectedProvider = (providerComboBox.selectedItem as? ProviderItem)?.provider
                updateTypeComboBox(selectedProvider)
            }
        }

        // Type 级联监听器：动态更新模型列表（预填充期间不触发）
        typeComboBox.addItemListener { e ->
            if (!isPrefilling && e.stateChange == ItemEvent.SELECTED) {
                // A type change rebuilds only the model control for the current mode; the dynamic
                // fields depend on the provider, not the type, and are left as they are.
                val selectedType = (typeComboBox.selectedItem as? TypeItem)?.providerType
                if (isEditMode) {
                    updateModelComboBox(selectedType)
                } else {
                    updateModelCheckBoxes(selectedType)
                }
            }
        }
    }

    /**
     * 根据 Provider 选择动态更新 Type 下拉框，按需重置模型列表，并更新动态字段
     *
     * @param keepModelSelection true 时不重置模型列表（由 prefillEditData 精确控制）
     */
    private fun updateTypeComboBox(provider: ByokProvider?, keepModelSelection: Boolean = false) {
        // Called by the provider listener and once by prefill; the new model puts Type back on its
        // placeholder, so the models stay empty until a type is picked again.
        val items = mutableListOf<TypeItem>()
        items.add(TypeItem(null, CosyBundle.message("settings.custom.model.add.dialog.type.placeholder")))
        if (provider != null) {
            (provider.types ?: emptyList()).forEach { t ->
                items.add(TypeItem(t, t.displayName?.localizedName ?: ""))
            }
            typeComboBox.isEnabled = true
        } else {
            typeComboBox.isEnabled = false
        }
        typeComboBox.model = DefaultComboBoxModel(items.toTypedArray())

        // 级联重置模型列表，或保持预填充阶段的值不变
        if (!keepModelSelection) {
            // Without this reset, models from the previous provider would stay selectable under
            // the new one. Prefill passes keepModelSelection = true and fills the models itself
            // afterwards.
            if (isEditMode) {
                modelComboBox.model = DefaultComboBoxModel(arrayOf(ModelItem(null, CosyBundle.message("settings.custom.model.add.dialog.model.placeholder"))))
                modelComboBox.isEnabled = false
            } else {
                // removeAll drops the boxes from the panel and clear drops the pairs, so
                // doOKAction can't see ticks from a previous list.
                modelCheckBoxPanel.removeAll()
                modelCheckBoxes.clear()
                modelCheckBoxPanel.revalidate()
                modelCheckBoxPanel.repaint()
            }
        }

        // 级联更新动态字段
        updateDynamicFields(provider)
    }

    /**
     * 根据 Type 选择动态更新 Model 下拉框（编辑模式专用）
     */
    private fun updateModelComboBox(providerType: ByokProviderType?) {
        val items = mutableListOf<ModelItem>()
        items.add(ModelItem(null, CosyBundle.message("settings.custom.model.add.dialog.model.placeholder")))
        // The provider key is read from the live provider combo, and a missing key compares as the
        // empty string in the duplicate test below.
        val selectedProvider = (providerComboBox.selectedItem as? ProviderItem)?.provider
        val providerKey = selectedProvider?.key ?: ""
        if (providerType != null) {
            (providerType.models ?: emptyList()).forEach { m ->
                val modelKey = m.key ?: ""
                val modelDisplayName = m.displayName ?: modelKey
                // 编辑模式下保留当前编辑的模型，过滤掉其他已存在的模型（防重复）
                val isCurrentEdit = editItem?.providerKey == providerKey && editItem?.modelKey == modelKey
                val isDuplicate = existingModels.any { it.providerKey == providerKey && it.modelKey == modelKey }
                if (isCurrentEdit || !isDuplicate) {
                    items.add(ModelItem(m, modelDisplayName))
                }
            }
            modelComboBox.isEnabled = true
        } else {
            modelComboBox.isEnabled = false
        }
        modelComboBox.model = DefaultComboBoxModel(items.toTypedArray())
    }

    /**
     * 根据 Provider + Type 同时选择动态重建模型多选 CheckBox 列表（添加模式专用）
     * <p>1. 已存在的模型对应 CheckBox 禁用并显示"已存在"提示
     * <p>2. 支持多选
     */
    private fun updateModelCheckBoxes(providerType: ByokProviderType?) {
        // Rebuilt from scratch on every type change, so earlier ticks are lost.
        modelCheckBoxPanel.removeAll()
        modelCheckBoxes.clear()

        val selectedProvider = (providerComboBox.selectedItem as? ProviderItem)?.provider
        val providerKey = selectedProvider?.key ?: ""

        if (providerType != null) {
            (providerType.models ?: emptyList()).forEach { m ->
                val modelKey = m.key ?: ""
                val modelDisplayName = m.displayName ?: modelKey
                // A model that already exists for the current provider is shown but disabled, with
                // a tooltip, so it can't be ticked and added twice; the others start unticked.
                val isDuplicate = existingModels.any { it.providerKey == providerKey && it.modelKey == modelKey }

                val checkBox = JBCheckBox(modelDisplayName).apply {
                    isEnabled = !isDuplicate
                    isSelected = false
                    if (isDuplicate) {
                        toolTipText = CosyBundle.message("settings.custom.model.add.dialog.already.exists")
                    }
                }
                modelCheckBoxes.add(checkBox to m)
                modelCheckBoxPanel.add(checkBox)
            }
        }

        // The panel's children changed after layout, so revalidate and repaint are needed to show
        // the new list.
        modelCheckBoxPanel.revalidate()
        modelCheckBoxPanel.repaint()
    }

    /**
     * 根据选中的 Provider 动态插入/移除自定义字段输入框
     * <p>标签用 displayName 的本地化名称或 key
     * <p>敏感字段自动使用密码框
     */
    private fun updateDynamicFields(provider: ByokProvider?) {
        // 移除旧的动态字段标签和输入框
        removeDynamicFieldComponents()
        // Old rows are removed from the panel by their marker and from the map, so a provider
        // switch never leaves the previous provider's fields to be validated or sent.
        dynamicFields.clear()

        val fields = provider?.fields ?: emptyList()

        // 从 DYNAMIC_FIELDS_START_ROW 行开始添加动态字段
        val gbc = GridBagConstraints().apply {
            fill = GridBagConstraints.HORIZONTAL
            insets = Insets(6, 8, 6, 8)
        }

        // Each row goes at DYNAMIC_FIELDS_START_ROW plus the field index; a field without a key is
        // skipped but still uses up its index.
        fields.forEachIndexed { index, field ->
            val key = field.key ?: return@forEachIndexed
            // The label falls back to the raw key when there is no localized name; the asterisk
            // marks every field as required, which matches doValidate rejecting any blank one.
            val label = field.displayName?.localizedName ?: key

            // 标签
            gbc.gridx = 0; gbc.gridy = DYNAMIC_FIELDS_START_ROW + index; gbc.weightx = 0.0; gbc.gridwidth = 1
            val fieldLabel = JBLabel("$label *").apply {
                // The marker lets removeDynamicFieldComponents find these rows later without a
                // separate list.
                putClientProperty(DYNAMIC_FIELD_MARKER, true)
            }
            mainPanel.add(fieldLabel, gbc)

            // 输入框：敏感字段使用密码框
            gbc.gridx = 1; gbc.weightx = 1.0
            // Whether input is masked depends only on ByokSecureStorage.isSensitiveField(key);
            // both kinds are JTextField, so the map and validation handle them the same way.
            val textField = if (ByokSecureStorage.isSensitiveField(key)) JPasswordField() else JBTextField()
            textField.putClientProperty(DYNAMIC_FIELD_MARKER, true)
            dynamicFields[key] = textField
            mainPanel.add(textField, gbc)
        }

        mainPanel.revalidate()
        mainPanel.repaint()

        // 动态调整对话框高度以容纳新增的字段
        val baseHeight = if (isEditMode) 220 else 320
        // Example: a provider with two fields in add mode gives 320 + 2 * 38 = 396, so the
        // preferred size becomes 420 by 396, scaled by JBUI, and pack() then resizes the dialog to
        // match.
        val fieldsHeight = fields.size * 38
        mainPanel.preferredSize = JBUI.size(420, baseHeight + fieldsHeight)

        // 重新 pack 以调整对话框大小
        pack()
    }

    /**
     * 移除所有标记为动态字段的组件
     */
    private fun removeDynamicFieldComponents() {
        // Only direct children of mainPanel are checked, which is where updateDynamicFields puts
        // every marked component; components without the marker compare unequal to true and stay.
        val toRemove = mainPanel.components.filter { comp ->
            (comp as? JComponent)?.getClientProperty(DYNAMIC_FIELD_MARKER) == true
        }
        toRemove.forEach { mainPanel.remove(it) }
    }

    /**
     * 使用预填数据预填所有字段（编辑模式）
     * <p>通过 item 的 providerKey/modelKey 在 byokConfig 中精确匹配到 Provider/Type/Model，再依次级联设置下拉框
     * <p>使用 isPrefilling 标志位阻止 itemStateChanged 触发 updateTypeComboBox/updateModelComboBox，
     * 避免重建下拉框导致已设置的值被重置
     */
    private fun prefillEditData(item: CustomModelItem) {
        // 设置预填充标志位：刷新期间 itemStateChanged 不再触发重置动作
        isPrefilling = true
        // The try/finally resets isPrefilling even on the early return or an exception, so the
        // listeners work again once the user takes over.
        try {
            val providers = byokConfig.providers ?: emptyList()
            var matchedProvider: ByokProvider? = null
            var matchedType: ByokProviderType? = null
            var matchedModel: ByokModel? = null

            // 1. 根据 providerKey + modelKey 遍历定位 Provider/Type/Model
            for (p in providers) {
                // Only the first provider with a matching key is searched, and the search ends
                // there even if none of its types holds the model; the type is the first one that
                // contains a model with that key.
                if (p.key == item.providerKey) {
                    matchedProvider = p
                    for (t in (p.types ?: emptyList())) {
                        for (m in (t.models ?: emptyList())) {
                            if (m.key == item.modelKey) {
                                matchedType = t
                                matchedModel = m
                                break
                            }
                        }
                        if (matchedModel != null) break
                    }
                    break
                }
            }

            // If the provider key is no longer in the config, nothing is selected and the dialog
            // opens in its empty state.
            if (matchedProvider == null) return

            // 2. 设置 Provider（触发 itemStateChanged，但不级联重置 Type 和 Model）
            for (i in 0 until providerComboBox.itemCount) {
                val p = providerComboBox.getItemAt(i).provider
                if (p?.key == item.providerKey) {
                    // This fires the provider listener, but isPrefilling makes it do nothing, so
                    // the next steps run the cascade by hand.
                    providerComboBox.selectedIndex = i
                    break
                }
            }

            // 3. 手动级联更新 Type 下拉框（不重置模型列表）
            updateTypeComboBox(matchedProvider, keepModelSelection = true)

            // 4. 设置 Type（触发 itemStateChanged，但不级联重置 Model）
            if (matchedType != null) {
                for (i in 0 until typeComboBox.itemCount) {
                    val t = typeComboBox.getItemAt(i).providerType
                    // Compared with == against the object found in step 1, which came from the
                    // same provider list the Type items were built from.
                    if (t == matchedType) {
                        typeComboBox.selectedIndex = i
                        break
                    }
                }
            }

            // 5. 手动级联更新 Model 下拉框（基于 matchedType 直接填充模型列表）
            if (matchedType != null) {
                // Called directly because the Type listener is muted; it keeps the edited model in
                // the list even though that model is in existingModels.
                updateModelComboBox(matchedType)
            }

            // 6. 设置 Model
            if (matchedModel != null) {
                // Matched by key, because the ModelItem entries wrap the models of matchedType
                // that step 5 read; if nothing matches, the combo stays on its placeholder.
                for (i in 0 until modelComboBox.itemCount) {
                    val mi = modelComboBox.getItemAt(i).model
                    if (mi?.key == item.modelKey) {
                        modelComboBox.selectedIndex = i
                        break
                    }
                }
            }

            // 7. 填充动态字段值
            // Provider 级联过程中 updateTypeComboBox 已调用 updateDynamicFields 重建输入框，此时可安全填值
            dynamicFields.forEach { (key, textField) ->
                textField.text = item.extraFields[key] ?: ""
            }
        } finally {
            // 清除预填充标志位，恢复正常的级联监听行为
            isPrefilling = false
        }
    }

    /**
     * Checks run in screen order and stop at the first failure; the returned ValidationInfo points
     * at the offending component, and DialogWrapper keeps the dialog open until this returns null.
     */
    override fun doValidate(): ValidationInfo? {
        val selectedProvider = (providerComboBox.selectedItem as? ProviderItem)?.provider
        if (selectedProvider == null) {
            return ValidationInfo(CosyBundle.message("settings.custom.model.add.dialog.required"), providerComboBox)
        }

        val selectedType = (typeComboBox.selectedItem as? TypeItem)?.providerType
        if (selectedType == null) {
            return ValidationInfo(CosyBundle.message("settings.custom.model.add.dialog.required"), typeComboBox)
        }

        if (isEditMode) {
            val selectedModel = (modelComboBox.selectedItem as? ModelItem)?.model
            if (selectedModel == null) {
                return ValidationInfo(CosyBundle.message("settings.custom.model.add.dialog.required"), modelComboBox)
            }
            // 检查是否重复（编辑同一模型时跳过）
            val providerKey = selectedProvider.key ?: ""
            val modelKey = selectedModel.key ?: ""
            val isCurrentEdit = editItem?.providerKey == providerKey && editItem?.modelKey == modelKey
            val isDuplicate = existingModels.any { it.providerKey == providerKey && it.modelKey == modelKey }
            if (!isCurrentEdit && isDuplicate) {
                return ValidationInfo(CosyBundle.message("settings.custom.model.add.dialog.duplicate"), modelComboBox)
            }
        } else {
            // 添加模式：至少勾选一个模型
            val hasSelected = modelCheckBoxes.any { (checkBox, _) -> checkBox.isSelected }
            // Disabled duplicate boxes can't be ticked, so this also rejects a type whose models
            // all exist already.
            if (!hasSelected) {
                return ValidationInfo(CosyBundle.message("settings.custom.model.add.dialog.required"), modelCheckBoxPanel)
            }
        }

        // 动态字段：非空校验
        dynamicFields.forEach { (_, textField) ->
            if (textField.text?.trim().isNullOrEmpty()) {
                // A field holding only whitespace counts as empty, matching the trimming
                // doOKAction applies to the stored values.
                return ValidationInfo(CosyBundle.message("settings.custom.model.add.dialog.required"), textField)
            }
        }

        return null
    }

    override fun doOKAction() {
        // These early returns end the action without closing the dialog; they only matter if
        // doOKAction is reached without passing doValidate.
        val selectedProvider = (providerComboBox.selectedItem as? ProviderItem)?.provider ?: return
        val selectedType = (typeComboBox.selectedItem as? TypeItem)?.providerType ?: return
        // Values are trimmed once here, and the same map goes to the check and to every result
        // item.
        val extraFieldValues = dynamicFields.mapValues { it.value.text?.trim() ?: "" }
        val providerKey = selectedProvider.key ?: ""

        // 1. 确定选中的模型列表
        val selectedModels: List<ByokModel> = if (isEditMode) {
            val model = (modelComboBox.selectedItem as? ModelItem)?.model ?: return
            listOf(model)
        } else {
            modelCheckBoxes
                .filter { (checkBox, _) -> checkBox.isSelected }
                .map { (_, model) -> model }
        }
        if (selectedModels.isEmpty()) return

        // Only the first ticked model, in list order, is used for the connectivity check; the
        // other ticked models are added on the strength of that one result.
        val firstModelKey = selectedModels.first().key ?: ""

        // 2. 跳过校验开关：直接添加模型
        if (SKIP_CONFIG_CHECK) {
            log.info("Skip BYOK config check (SKIP_CONFIG_CHECK=true)")
            // With the switch on, results are built and the dialog closes at once on the UI
            // thread.
            buildResultsAndClose(selectedProvider, selectedType, selectedModels, extraFieldValues)
            return
        }

        // 3. 异步校验自定义模型连通性（使用第一个选中的模型作为校验代表）
        setOKActionEnabled(false)
        // OK is disabled first so a second click can't start another check while this one runs on
        // a pooled thread.
        ApplicationManager.getApplication().executeOnPooledThread {
            val checkParam = CheckByokConfigParam(providerKey, firstModelKey, extraFieldValues)
            // Only the field keys are logged, not the values entered for them.
            log.info("Checking BYOK config: providerKey=$providerKey, modelKey=$firstModelKey, extraFields=${extraFieldValues.keys}")
            val result = ByokConfigService.checkByokConfig(checkParam)
            log.info("BYOK config check result: $result")
            // The result is handled back on the UI thread with the dialog's modality state, so the
            // callback runs while this modal dialog is still open.
            ApplicationManager.getApplication().invokeLater({
                // OK is re-enabled before branching, so it works again on both the failure and the
                // success path.
                setOKActionEnabled(true)
                // 校验失败时 success 不为 true，展示错误提示
                if (result != null && result.success != true) {
                    // A null result skips this block and is treated as a pass. Example: success
                    // false with a non-blank errorMsg puts that message into the check.failed
                    // text, and a blank errorMsg gets the generic text.
                    log.info("BYOK config check failed: success=${result.success}, errorCode=${result.errorCode}, errorMsg=${result.errorMsg}")
                    // errorMsg 非空时放入提示语，否则使用通用提示
                    val errorMessage = if (!result.errorMsg.isNullOrBlank()) {
                        CosyBundle.message("settings.custom.model.check.failed", result.errorMsg)
                    } else {
                        CosyBundle.message("settings.custom.model.check.failed.generic")
                    }
                    Messages.showErrorDialog(
                        contentPanel,
                        errorMessage,
                        CosyBundle.message("settings.custom.model.check.failed.title")
                    )
                    // Returning here keeps the dialog open with the user's input, so the fields
                    // can be corrected and OK pressed again.
                    return@invokeLater
                }
                // 校验通过，构建结果并关闭
                buildResultsAndClose(selectedProvider, selectedType, selectedModels, extraFieldValues)
            }, ModalityState.stateForComponent(contentPanel))
        }
    }

    /**
     * 将选中的模型列表构建为 CustomModelItem 结果列表并关闭对话框
     */
    private fun buildResultsAndClose(
        selectedProvider: ByokProvider,
        selectedType: ByokProviderType,
        selectedModels: List<ByokModel>,
        extraFieldValues: Map<String, String>
    ) {
        // A provider without a display name gets one built from its key in both language slots.
        val providerKey = selectedProvider.key ?: ""
        val providerDisplayName = selectedProvider.displayName ?: ByokDisplayName().apply {
            enUs = selectedProvider.key
            cnZh = selectedProvider.key
        }
        val typeDisplayName = selectedType.displayName ?: ByokDisplayName()

        // Builds one result per selected model, in selection order; every item shares the same
        // provider name, type display name and extra field values.
        resultItems = selectedModels.map { model ->
            val modelKey = model.key ?: ""
            // The model's single display name string, or its key, is copied into both language
            // slots.
            val modelDisplayName = model.displayName ?: model.key ?: ""
            val modelDn = ByokDisplayName().apply {
                enUs = modelDisplayName
                cnZh = modelDisplayName
            }
            val tags = mutableListOf<String>()
            // Tags are added only when the flag is exactly true; null or false adds nothing.
            if (model.isVl == true) tags.add("VL")
            if (model.isReasoning == true) tags.add("Reasoning")
            CustomModelItem(providerKey, providerDisplayName, typeDisplayName, modelKey, modelDn, tags, true, extraFieldValues)
        }
        // super.doOKAction closes the dialog with the OK exit code, after resultItems has been
        // set.
        super.doOKAction()
    }

    // ================== 内部数据类（ComboBox 包装） ==================

    private data class ProviderItem(
        val provider: ByokProvider?,
        val displayName: String
    ) {
        /**
         * JComboBox's default renderer shows toString, so each item displays its label; as data
         * classes, items with the same wrapped object and label compare equal.
         */
        override fun toString(): String = displayName
    }

    /**
     * Its null-type placeholder entry is what makes doValidate reject a type that hasn't been
     * chosen.
     */
    private data class TypeItem(
        val providerType: ByokProviderType?,
        val displayName: String
    ) {
        override fun toString(): String = displayName
    }

    /**
     * A null model marks the placeholder; doValidate and doOKAction both read it as no selection.
     */
    private data class ModelItem(
        val model: ByokModel?,
        val displayName: String
    ) {
        override fun toString(): String = displayName
    }
}
