/*
 * Supplies spinner rows from a list of string maps. Each row shows the map's txt_title value and
 * carries the map's id value as the text view's tag.
 */
package com.rallaren.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallaren.diac.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpinnerAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private Context mcontext;
    /**
     * The field is static, so all instances share one inflater, and each new adapter replaces it
     * with one from its own activity.
     */
    private static LayoutInflater inflater = null;

    public SpinnerAdapter(Context cn, ArrayList<HashMap<String, String>> data) {

        this.mcontext = cn;
        // The context must be an Activity; any other context throws ClassCastException on this
        // cast.
        activity = (Activity) cn;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A new row is inflated only when no view is offered for reuse. A reused view keeps
            // its layout and only has its text and tag overwritten below.
            convertView = inflater.inflate(R.layout.row_spinner, null);
        }
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

        HashMap<String, String> row = data.get(position);
        txtTitle.setText(row.get("txt_title"));
        txtTitle.setTag(row.get("id"));

        return convertView;
    }
}
