package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sample paper rows; the rows hold only an id, so each is named by its place in the list.
 */
public class SamplePaperAdapter extends MapRowAdapter {

    public SamplePaperAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        // Numbered from one, so position 0 shows "Sample Paper 1". Reordering the list renumbers
        // the rows.
        holder.txtTitle.setText("Sample Paper " + (position + 1));
    }
}
