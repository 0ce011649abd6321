/*
 * Titles each question set row by "exam_title"; the subtitle joins "exam_duration" and
 * "negative_marks", so the values "60" and "1" read "Duration: 60 min, Negative marks: 1".
 */
package com.rallaren.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Question set rows: "exam_title" over its duration and negative marks.
 */
public class QuestionsetAdapter extends MapRowAdapter {

    public QuestionsetAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        super(context, myDataset);
    }

    @Override
    protected void bindRow(ViewHolder holder, HashMap<String, String> map, int position) {
        holder.txtTitle.setText(map.get("exam_title"));
        showSubtitle(holder, "Duration: " + map.get("exam_duration") + " min, Negative marks: " + map.get("negative_marks"));
    }
}
