/*
 * Contract for splitting an HTML string into typed blocks, guided by a context.
 */
package com.tordenix.intellij.qoder.search.parser;

import java.util.List;

public interface HtmlParser {

    List<HtmlBlock> parseHtml(HtmlParseContext context, String htmlText);

}
