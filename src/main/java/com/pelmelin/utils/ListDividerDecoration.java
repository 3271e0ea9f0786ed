package com.pelmelin.utils;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/** A line between the rows of a list. */
public class ListDividerDecoration extends DividerItemDecoration {
    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
