/*
 * Binds video maps to rows: "title", a subtitle joining "video_lang" and "short_desc" with " - "
 * (a missing key prints as "null"), and a thumbnail from "thumb_url" or the app icon.
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Video rows: thumbnail from "thumb_url", "title" over the language and "short_desc".
 */
public class VideolistAdapter extends MapRowAdapter {

    public VideolistAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("title"));
        showSubtitle(holder, map.get("video_lang") + " - " + map.get("short_desc"));
        showThumb(holder, map.get("thumb_url"));
    }
}
