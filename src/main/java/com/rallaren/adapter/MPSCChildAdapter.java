/*
 * Binds the "title" value of each map to the row title only; DashboardActivity uses it for its
 * menu, whose maps carry "id" and "title".
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain exam/section rows showing "title".
 */
public class MPSCChildAdapter extends MapRowAdapter {

    public MPSCChildAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("title"));
    }
}
