/*
 * Positions below items.count fill a whole row of spanCount spans, and every later position takes
 * one span.
 */
package com.solvodor.core

import androidx.recyclerview.widget.GridLayoutManager

internal class GridSpanSizeLookup(private val items: ItemSource,
                                  private val spanCount: Int): GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        if (position < items.count) {
            return spanCount
        }
        return 1
    }
}
