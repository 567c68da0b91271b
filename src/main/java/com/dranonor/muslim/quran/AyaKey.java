/*
 * Identifies one verse by chapter and verse number, both fixed at construction, and carries a
 * settable name and description alongside.
 */
package com.dranonor.muslim.quran;

import java.io.Serializable;

public final class AyaKey implements Serializable {

    /**
     * 节id
     */
    private int aya;
    /**
     * 所在章
     */
    private int sura;

    /**
     * 章名
     */
    private String name;
    /**
     * 描述，章及章中第几节
     */
    private String description;

    public AyaKey(int sura, int aya) {
        this.sura = sura;
        this.aya = aya;
    }

    @Override
    public boolean equals(Object o) {
        // Null and non-AyaKey arguments are never equal; name and description are ignored, so keys
        // with the same numbers but different labels compare equal.
        if (o == null || !(o instanceof AyaKey)) {
            return false;
        }
        AyaKey other = (AyaKey) o;
        return other.sura == sura && other.aya == aya;
    }

    public int getSura() {
        return sura;
    }

    public int getAya() {
        return aya;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
