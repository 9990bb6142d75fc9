/*
 * Supplies fixed sample data for import matching. A static initializer gives five shared
 * CosyPsiType instances a simple name and a full path. Two methods wrap pairs of them in fresh
 * CosyPsiClass lists, and a third returns a fixed list of import strings.
 */
package com.tordenix.intellij.qoder.shared;

import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiClass;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestDataBuilder {

    /**
     * These type instances are shared: every list built below wraps the same objects, so changing
     * a type through one list changes it everywhere.
     */
    static CosyPsiType PSI_TYPE1 = new CosyPsiType();

    static CosyPsiType PSI_TYPE2 = new CosyPsiType();

    static CosyPsiType PSI_TYPE3 = new CosyPsiType();

    static CosyPsiType PSI_TYPE4 = new CosyPsiType();

    static CosyPsiType PSI_TYPE5 = new CosyPsiType();

    static {
        PSI_TYPE1.setTypeName("StringBuilder");
        PSI_TYPE1.setTypeFullPath("java.lang.StringBuilder");

        // Same simple name as PSI_TYPE1 but a different package, so the two clash by name while
        // their full paths differ.
        PSI_TYPE2.setTypeName("StringBuilder");
        PSI_TYPE2.setTypeFullPath("xxx.yyy.zzz.StringBuilder");

        PSI_TYPE3.setTypeName("BufferedReader");
        PSI_TYPE3.setTypeFullPath("java.io.BufferedReader");

        // The name differs from PSI_TYPE3 only by a trailing character, making it one longer (15
        // characters against 14).
        PSI_TYPE4.setTypeName("BufferedReader2");
        PSI_TYPE4.setTypeFullPath("java.io.BufferedReader2");


        PSI_TYPE5.setTypeName("StringUtils");
        PSI_TYPE5.setTypeFullPath("org.springframework.util.StringUtils");
    }


    /**
     * The first entry is a full class path and the second is a package path that prefixes
     * PSI_TYPE5's full path. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    static List<String> IMPORT_STRINGS = Arrays.asList(
            "java.lang.StringBuilder",
            "org.springframework.util"
    );


    /**
     * Builds a new list on each call, holding PSI_TYPE1 then PSI_TYPE2. Only the first full path
     * equals an entry of IMPORT_STRINGS exactly.
     */
    public static List<CosyPsiClass> mockImportMatchGuessItems() {
        List<CosyPsiClass> guessItems = new ArrayList<>();
        {
            CosyPsiClass cosyPsiClass = new CosyPsiClass();
            cosyPsiClass.setPsiType(PSI_TYPE1);
            guessItems.add(cosyPsiClass);
        }
        {
            CosyPsiClass cosyPsiClass = new CosyPsiClass();
            cosyPsiClass.setPsiType(PSI_TYPE2);
            guessItems.add(cosyPsiClass);
        }
        return guessItems;
    }

    /**
     * Neither wrapped full path appears in IMPORT_STRINGS.
     */
    public static List<CosyPsiClass> mockImportUnMatchWithDifferentLengthGuessItems() {
        List<CosyPsiClass> guessItems = new ArrayList<>();
        {
            CosyPsiClass cosyPsiClass = new CosyPsiClass();
            cosyPsiClass.setPsiType(PSI_TYPE3);
            guessItems.add(cosyPsiClass);
        }
        {
            CosyPsiClass cosyPsiClass = new CosyPsiClass();
            cosyPsiClass.setPsiType(PSI_TYPE4);
            guessItems.add(cosyPsiClass);
        }
        return guessItems;
    }


    /**
     * Returns the shared list itself, so a set() by one caller is seen by later callers.
     */
    public static List<String> mockImportItems() {
        return IMPORT_STRINGS;
    }
}
