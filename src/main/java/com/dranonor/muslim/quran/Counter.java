/*
 * Read-only holder of the verse count of the current passage.
 */
package com.dranonor.muslim.quran;

public final class Counter {

    /**
     * 当前段落总节数
     */
    private int count;

    public int getCount() {
        return count;
    }

}
