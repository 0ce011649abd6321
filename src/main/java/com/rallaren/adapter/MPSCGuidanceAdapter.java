/*
 * Fills each guidance row with "video_name" as the title, "description" as the visible subtitle
 * and a thumbnail from "thumbnail"; a null or empty thumbnail value falls back to the app icon
 * through showThumb.
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Guidance video rows: thumbnail from "thumbnail", "video_name" over "description".
 */
public class MPSCGuidanceAdapter extends MapRowAdapter {

    public MPSCGuidanceAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("video_name"));
        showSubtitle(holder, map.get("description"));
        showThumb(holder, map.get("thumbnail"));
    }
}
