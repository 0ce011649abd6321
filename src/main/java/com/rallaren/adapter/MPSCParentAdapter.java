/*
 * Binds each exam group map to a row showing its "title" and, made visible by showSubtitle, its
 * "description"; the thumbnail stays hidden because this bindRow never calls showThumb.
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exam groups: "title" over "description".
 */
public class MPSCParentAdapter extends MapRowAdapter {

    public MPSCParentAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("title"));
        showSubtitle(holder, map.get("description"));
    }
}
