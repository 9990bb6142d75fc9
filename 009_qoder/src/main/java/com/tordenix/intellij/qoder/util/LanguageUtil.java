/*
 * Answers questions about source languages and keywords. A file path is mapped to a language name
 * through a LanguageMapping built once when the class loads, and a markdown code-fence language is
 * mapped to a file extension through LANGUAGE_TO_EXT. A fixed set of keywords from many languages
 * is kept both in a HashSet for exact lookups and in a PATRICIA trie for prefix lookups. Failures
 * in the path helpers are logged and turned into fallback values rather than thrown.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.util.language.LanguageMapping;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.collections4.Trie;
import org.apache.commons.collections4.trie.PatriciaTrie;
import org.apache.commons.io.FilenameUtils;

public class LanguageUtil {
    private static Logger log = Logger.getInstance(LanguageUtil.class);
    public static final String PLAINTEXT = "plaintext";
    /**
     * Built during class initialization, so an exception here would stop the whole class from
     * loading.
     */
    private static LanguageMapping languageMapping = LanguageMapping.buildLanguageMapping();

    /**
     * Words repeat across groups, for example const, try and sizeof, and the HashSet keeps one
     * copy of each. Matching is case-sensitive, so None and Self match only with the capital
     * letter.
     */
    static Set<String> allKeywords = new HashSet<>(Arrays.asList(
            // Control Flow Statements
            "if", "else", "switch", "case", "default", "for", "do", "while", "break", "continue",
            "return", "try", "catch", "finally", "throw", "throws", "goto",
            // C Style Keywords
            "public", "private", "protected", "static", "final", "abstract", "native", "synchronized",
            "transient", "volatile", "strictfp", "const", "extern", "register",
            // C++ Style Keywords
            "explicit", "export", "override", "virtual", "readonly", "unsafe", "internal", "friend",
            // Type Declarations
            "class", "interface", "enum", "struct", "union", "type", "typedef", "typename",
            "extends", "implements", "instanceof", "typeof", "sizeof", "typeid", "decltype",
            // Value Types
            "void", "var", "let", "const", "bool", "boolean", "byte", "char", "short",
            "int", "long", "float", "double", "string", "object", "null", "undefined",
            "true", "false",
            // Other Keywords
            "new", "this", "super", "delete", "instanceof", "package", "import", "module",
            "namespace", "using", "extern", "crate", "mod", "use", "try", "catch", "finally",
            "throw", "throws", "except", "raise",
            // Special Keywords
            "function", "fun", "def", "fn", "func", "lambda", "proc", "method",
            // Memory Management
            "ref", "mut", "ptr", "sizeof", "alignof", "move", "box",
            // Concurrency Keywords
            "async", "await", "synchronized", "volatile", "thread_local",
            // Other miscellaneous
            "operator", "and", "or", "not", "xor", "in", "is", "as", "None", "pass", "yield",
            "from", "global", "nonlocal", "assert", "del", "elif", "with", "impl", "trait",
            "where", "dyn", "macro", "pub", "Self", "self",
            "match", "chan", "defer", "fallthrough", "func", "go", "interface", "map",
            "range", "select", "val", "var", "when",
            // Kotlin language
            "typealias", "constructor", "delegate", "dynamic", "field", "file", "get", "init",
            "param", "property", "receiver", "set", "actual", "annotation", "companion",
            "crossinline", "data", "expect", "infix", "inline", "inner", "lateinit", "noinline",
            "open", "operator", "out", "reified", "sealed", "suspend", "tailrec", "vararg",
            // Language-specific
            "checked", "decimal", "delegate", "event", "fixed", "foreach", "lock", "object",
            "params", "sbyte", "stackalloc", "string", "uint", "ulong", "unchecked", "ushort",
            "alignas", "alignof", "and_eq", "asm", "bitand", "bitor", "char16_t", "char32_t",
            "compl", "constexpr", "const_cast", "dynamic_cast", "explicit", "friend", "inline",
            "mutable", "noexcept", "not_eq", "nullptr", "or_eq", "reinterpret_cast",
            "static_assert", "static_cast", "template", "wchar_t", "xor_eq", "debugger",
            "undefined", "with", "yield", "implements", "interface", "declare", "module",
            "namespace"
    ));
    /**
     * Holds the same words as allKeywords, each as both key and value, and exists for
     * isKeywordPrefix.
     */
    static Trie<String, String> trie = new PatriciaTrie<>();

    static {
        // Static initializers run in textual order, so allKeywords and the empty trie are both
        // ready when this loop runs.
        for (String keyword : allKeywords) {
            trie.put(keyword, keyword);
        }
    }

    /**
     * Maps lower-case markdown language names to extensions. Several aliases share one extension:
     * c++ and cpp both give cpp, and csharp and c_sharp both give cs.
     */
    public static Map<String, String> LANGUAGE_TO_EXT = new HashMap<String, String>() {
        {
            put("java", "java");
            put("python", "py");
            put("javascript", "js");
            put("typescript", "ts");
            put("tsx", "tsx");
            put("go", "go");
            put("c", "c");
            put("cpp", "cpp");
            put("c++", "cpp");

            put("xml", "xml");
            put("html", "html");
            put("sql", "sql");
            put("sqlite", "sql");
            put("php", "php");
            put("kotlin", "kt");
            put("yaml", "yml");
            put("properties", "properties");
            put("csharp", "cs");
            put("c_sharp", "cs");
            put("css", "css");
            put("scss", "scss");
            put("vue", "vue");
        }
    };

    /**
     * Lower-cases the name before the lookup and returns the lower-cased name itself when it is
     * not mapped. Python gives py, Rust gives rust, and null gives an empty string.
     */
    public static String guessExtensionByMarkdownLanguage(String language) {
        if (language == null) {
            return "";
        }
        return LANGUAGE_TO_EXT.getOrDefault(language.toLowerCase(), language.toLowerCase());
    }

    public static String getLanguageByFilePath(String filePath) {

        // A null path makes toLowerCase throw, and the catch turns that into plaintext.
        try {
            String name = filePath.toLowerCase(Locale.ROOT);
            String fileName = FilenameUtils.getName(name);
            // A path that ends in a separator yields an empty name, and so plaintext.
            if (org.apache.commons.lang3.StringUtils.isBlank(fileName)) {
                return PLAINTEXT;
            }
            return languageMapping.getLanguages(fileName);
        } catch (Exception e) {
            log.warn("getLanguageByFilePath failed! path: " + filePath, e);
            return PLAINTEXT;
        }
    }

    /**
     * 倒数第一个 . 后的字符串， 不包含.
     */
    public static String getExtensionByFileName(String name) {
        try {
            // Looks only at the name part, so dots in directory names are ignored: archive.tar.gz
            // gives gz, and dir.v2/README gives an empty string.
            String fileExt = FilenameUtils.getExtension(name);
            if (!org.apache.commons.lang3.StringUtils.isBlank(fileExt)) {
                return fileExt;
            }
            return fileExt;
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when the library throws: it takes the text after the last dot of the whole
            // string, or an empty string when there is no dot.
            int index = name.lastIndexOf(".");
            log.warn("getExtensionByFileName name is " + name);
            if (index == -1) {
                return "";
            } else {
                log.warn("getExtensionByFileName suffix is " + name.substring(index + 1));
                return name.substring(index + 1);
            }
        }
    }

    /**
     * Exact, case-sensitive test against the keyword set, so isKeyword("If") is false while
     * isKeyword("if") is true.
     */
    public static boolean isKeyword(String word) {
        return allKeywords.contains(word);
    }

    public static boolean isKeywordPrefix(String prefix) {
        // True when at least one keyword starts with the prefix. For example, swi matches switch
        // and asy matches async, while xyz matches nothing.
        SortedMap<String, String> result = trie.prefixMap(prefix);
        return result != null && !result.isEmpty();
    }
}
