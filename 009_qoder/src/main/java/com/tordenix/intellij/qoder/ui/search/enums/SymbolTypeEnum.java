/*
 * Maps symbol kind strings to IntelliJ platform node icons from AllIcons, so a symbol's kind given
 * as text can be shown with a matching icon through getSymbolIcon. Several kinds share one icon,
 * such as struct and record, or union and type_def.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum SymbolTypeEnum {
	MODULE("module", AllIcons.Nodes.Module),
	STRUCT("struct", AllIcons.Nodes.Record),
	ALIAS("alias", AllIcons.Nodes.Alias),
	CLASS("class", AllIcons.Nodes.Class),
	RECORD("record", AllIcons.Nodes.Record),
	ENUM("enum", AllIcons.Nodes.Enum),
	OBJECT("object", AllIcons.Nodes.ObjectTypeAttribute),
	INTERFACE("interface", AllIcons.Nodes.Interface),
	ANNOTATION("annotation", AllIcons.Nodes.Annotationtype),
	UNION("union", AllIcons.Nodes.Type),
	FUNCTION("function", AllIcons.Nodes.Function),
	VARIABLE("variable", AllIcons.Nodes.Variable),
	CONSTANT("constant", AllIcons.Nodes.Constant),
	METHOD("method", AllIcons.Nodes.Method),
	FIELD("field", AllIcons.Nodes.Field),
	PROPERTY("property", AllIcons.Nodes.Property),
	PARAMETER("parameter", AllIcons.Nodes.Parameter),
	/**
	 * The macro kinds reuse the variable and function icons: macroc_def shows as a variable,
	 * macroc_func as a function.
	 */
	MACROC_DEF("macroc_def", AllIcons.Nodes.Variable),
	MACROC_FUNC("macroc_func", AllIcons.Nodes.Function),
	TYPE_DEF("type_def", AllIcons.Nodes.Type),
	DB_TABLE("db_table", AllIcons.Nodes.DataTables);

	private final String symbolType;
	private final Icon symbolIcon;

	SymbolTypeEnum(String symbolType, Icon symbolIcon) {
		this.symbolType = symbolType;
		this.symbolIcon = symbolIcon;
	}

	/**
	 * Returns the icon of the first constant whose symbolType equals the argument exactly, or null
	 * for unknown, null or differently cased strings, e.g. "Class" gives null, so callers must
	 * handle a missing icon.
	 */
	public static Icon getSymbolIcon(String symbolType) {
		for (SymbolTypeEnum symbolTypeEnum : SymbolTypeEnum.values()) {
			if (symbolTypeEnum.getSymbolType().equals(symbolType)) {
				return symbolTypeEnum.getSymbolIcon();
			}
		}
		return null;
	}

}
