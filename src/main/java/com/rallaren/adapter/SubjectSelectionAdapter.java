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

/**
 * Grid adapter showing "txt_title" per subject in the caller's row layout, keeping "id" as the
 * text view tag.
 */
public class SubjectSelectionAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private Context mcontext;
    private LayoutInflater inflater = null;
    private int m_nlayoutID = 0;

    public SubjectSelectionAdapter(Context cn, ArrayList<HashMap<String, String>> data, int layoutID) {

        this.mcontext = cn;
        // The context must be an Activity, or this cast throws.
        activity = (Activity) cn;
        this.data = data;
        this.m_nlayoutID = layoutID;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the map; the screen looks the row up in its own list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused as it is. Only new rows are inflated from the caller's layout,
        // which must contain txtTitle.
        if (convertView == null) {
            convertView = inflater.inflate(m_nlayoutID, parent, false);
        }
        // Looked up on every call, since no holder is kept on the view.
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

        HashMap<String, String> row = data.get(position);
        txtTitle.setText(row.get("txt_title"));
        // With the id as the tag, a tap handler can read the subject id from the text view alone.
        txtTitle.setTag(row.get("id"));

        return convertView;
    }
}
