/*
 * Registry of HTML parsers keyed by source type; a static block fills it with one shared universal
 * parser when the class loads.
 */
package com.tordenix.intellij.qoder.search.parser;

import java.util.HashMap;
import java.util.Map;

public class HtmlParserFactory {


    public static final String UNIVERSAL_HTML_PARSER = "universal";

    static Map<String, HtmlParser> parserMap = new HashMap<>();


    static {
        parserMap.put(UNIVERSAL_HTML_PARSER,new UniversalHtmlParser());
    }

    /**
     * Unknown or null source types fall back to the universal parser, so callers never receive
     * null from this method.
     */
    public static HtmlParser getHtmlParser(String sourceType){

        HtmlParser htmlParser = parserMap.get(sourceType);

        if(htmlParser == null){
            htmlParser = parserMap.get(UNIVERSAL_HTML_PARSER);
        }

        return htmlParser;
    }


}
