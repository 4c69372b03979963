/*
 * A mutable, inclusive window of item indices, stored as a start and a count.
 */
package com.ralredor.newlive.core.ui.widget.common;

public class ItemRange {

    private int start;
    private int count;

    public ItemRange() {
        this(0, 0);
    }

    public ItemRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * The last index included: start 3 with count 4 ends at 6. With count 0 the end is start - 1,
     * so contains() rejects every index.
     */
    public int getEnd() {
        return getStart() + getCount() - 1;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean contains(int index) {
        return index >= getStart() && index <= getEnd();
    }
}
