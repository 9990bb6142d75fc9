package com.tordenix.intellij.cosy.ui.search.enums;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Getter;

/***
 * Symbol类型枚举类
 */
@AllArgsConstructor
@Getter
public enum SymbolTypeEnum {
    MODULE("module", AllIcons.Nodes.Module),
    /**
     * Shares the Record icon with RECORD.
     */
    STRUCT("struct", AllIcons.Nodes.Record),
    ALIAS("alias", AllIcons.Nodes.Alias),
    CLASS("class", AllIcons.Nodes.Class),
    RECORD("record", AllIcons.Nodes.Record),
    ENUM("enum", AllIcons.Nodes.Enum),
    OBJECT("object", AllIcons.Nodes.ObjectTypeAttribute), // Singular object (i.e., scala)
    INTERFACE("interface", AllIcons.Nodes.Interface),
    ANNOTATION("annotation", AllIcons.Nodes.Annotationtype), // Type defining annotation
    UNION("union", AllIcons.Nodes.Type),
    FUNCTION("function", AllIcons.Nodes.Function), // A function is a callable definition
    VARIABLE("variable", AllIcons.Nodes.Variable), // Variable is a assignable method local one
    CONSTANT("constant", AllIcons.Nodes.Constant), // Constant is a not assignable local one
    METHOD("method", AllIcons.Nodes.Method), // A method is a callable definition that belongs to a class
    FIELD("field", AllIcons.Nodes.Field), // A field is a class, struct field
    PROPERTY("property", AllIcons.Nodes.Property),  // A property is a field class property
    PARAMETER("parameter", AllIcons.Nodes.Parameter), // A parameter is a method, function parameter
    /**
     * The macro entries reuse the Variable and Function icons rather than having icons of their
     * own.
     */
    MACROC_DEF("macroc_def", AllIcons.Nodes.Variable), // A macro definition
    MACROC_FUNC("macroc_func", AllIcons.Nodes.Function), // A macro function definition
    TYPE_DEF("type_def", AllIcons.Nodes.Type),  // A type definition
    DB_TABLE("db_table", AllIcons.Nodes.DataTables), // A sql table definition
    ;

    private final String symbolType;
    private final Icon symbolIcon;


    /**
     * Looks up an icon by its exact, case-sensitive type string. Several types share one icon,
     * such as STRUCT and RECORD, so an icon does not identify a type. A null or unknown string
     * returns null, so callers must handle a missing icon.
     */
    public static Icon getSymbolIcon(String symbolType) {
        for (SymbolTypeEnum symbolTypeEnum : SymbolTypeEnum.values()) {
            if(symbolTypeEnum.getSymbolType().equals(symbolType)) {
                return symbolTypeEnum.symbolIcon;
            }
        }
        return null;
    }
}
