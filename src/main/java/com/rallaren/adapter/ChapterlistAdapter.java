package com.rallaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallaren.diac.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chapter rows showing "txt_title".
 */
public class ChapterlistAdapter extends RecyclerView.Adapter<ChapterlistAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mDataset;
    private ChapterlistAdapter.OnItemClickListener listener;
    private Context mcontext;

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }

        /**
         * Re-binding replaces the click handler, so a recycled row always reports its current
         * item; the listener is read at tap time, so one set after binding still gets the tap.
         */
        public void bind(final HashMap<String, String> item, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
    }

    public ChapterlistAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        mDataset = myDataset;
        mcontext = context;
    }

    public void setOnItemListener(ChapterlistAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ChapterlistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ChapterlistAdapter.ViewHolder holder, int position) {
        final HashMap<String, String> map = mDataset.get(position);

        holder.txtTitle.setText(map.get("txt_title"));

        holder.bind(map, position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
