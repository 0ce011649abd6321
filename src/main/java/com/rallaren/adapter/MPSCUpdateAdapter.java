/*
 * Binds update maps to rows: "title" as the title, "description" as the shown subtitle, and a
 * thumbnail that Picasso loads from "thumb_url", or the app icon when that value is null or empty.
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Update rows: thumbnail from "thumb_url", "title" over "description".
 */
public class MPSCUpdateAdapter extends MapRowAdapter {

    public MPSCUpdateAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("title"));
        showSubtitle(holder, map.get("description"));
        showThumb(holder, map.get("thumb_url"));
    }
}
