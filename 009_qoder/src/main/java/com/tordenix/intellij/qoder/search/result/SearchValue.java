/*
 * Describes a search value by pack, niceName and type; its hand-written equals and hashCode, which
 * Lombok then leaves alone, compare the type through SearchValueTypeEnum.fromString instead of as
 * raw text.
 */
package com.tordenix.intellij.qoder.search.result;

import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;

import java.util.Objects;

import lombok.Data;

@Data
public class SearchValue {
    private String type;
    private String pack;
    private String niceName;

    public SearchValue(String pack, String niceName, String type) {
        this.pack = pack;
        this.niceName = niceName;
        this.type = type;
    }

    public SearchValue() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SearchValue that = (SearchValue) o;
        // Two types match when fromString yields the same result for both, even if the strings
        // differ.
        return Objects.equals(SearchValueTypeEnum.fromString(type), SearchValueTypeEnum.fromString(that.type)) &&
                Objects.equals(pack, that.pack) &&
                Objects.equals(niceName, that.niceName);
    }

    @Override
    public int hashCode() {
        // Hashes the same converted type, so objects that are equal get equal hashes.
        return Objects.hash(SearchValueTypeEnum.fromString(type), pack, niceName);
    }
}
