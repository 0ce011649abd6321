package com.rallaren.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that takes its full content height so it can sit inside a scrolling parent. All rows
 * are laid out and it never scrolls itself.
 */
public  class NonScrollListView extends ListView {

    public NonScrollListView(Context c, AttributeSet s, int def){
        super( c, s, def );
    }

    public NonScrollListView(Context c, AttributeSet s){
        super( c, s );
    }

    public NonScrollListView(Context c){
        super( c );
    }

    public void onMeasure ( int widthMeasureSpec, int heightMeasureSpec ){
        // measure with an unbounded height so every row is laid out, then use that as the fixed height
        int newHeight = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
        super.onMeasure( widthMeasureSpec, newHeight );
        ViewGroup.LayoutParams params = getLayoutParams();
        // Fixing the layout height to the measured total makes the parent allot space for every
        // row.
        params.height = getMeasuredHeight();
    }
}
