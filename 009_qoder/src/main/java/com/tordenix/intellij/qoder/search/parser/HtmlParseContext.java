/*
 * Holds the scheme colour passed into parsing; the no-argument constructor leaves it null.
 */
package com.tordenix.intellij.qoder.search.parser;

import java.awt.Color;

import lombok.Data;

@Data
public class HtmlParseContext {

    Color  schemeColor;

    public HtmlParseContext(){

    }

    public HtmlParseContext(Color schemeColor){
        this.schemeColor = schemeColor;
    }

}
