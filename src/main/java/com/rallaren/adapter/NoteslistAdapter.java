/*
 * Binds notes maps to rows showing "title", the "short_desc" subtitle and a thumbnail from
 * "thumb_url", with the app icon standing in when that value is null or empty.
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notes rows: thumbnail from "thumb_url", "title" over "short_desc".
 */
public class NoteslistAdapter extends MapRowAdapter {

    public NoteslistAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("title"));
        showSubtitle(holder, map.get("short_desc"));
        showThumb(holder, map.get("thumb_url"));
    }
}
