/*
 * Binds each chapter map's "txt_title" value to the row title; MapRowAdapter hides the subtitle
 * and thumbnail before this runs, so chapter rows show the title alone.
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chapter rows showing "txt_title".
 */
public class ChapterlistAdapter extends MapRowAdapter {

    public ChapterlistAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("txt_title"));
    }
}
