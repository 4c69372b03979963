/*
 * Reports an item's start index and its column and row sizes.
 */
package com.ralredor.tvrecyclerview;

public interface ItemLayoutProvider {

    int getItemStartIndex();

    int getItemColumnSize();

    int getItemRowSize();
}
