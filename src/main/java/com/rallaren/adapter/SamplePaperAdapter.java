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
 * Sample paper rows; the rows hold only an id, so each is named by its place in the list.
 */
public class SamplePaperAdapter extends RecyclerView.Adapter<SamplePaperAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mDataset;
    private SamplePaperAdapter.OnItemClickListener listener;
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

    public SamplePaperAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        mDataset = myDataset;
        mcontext = context;
    }

    public void setOnItemListener(SamplePaperAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SamplePaperAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SamplePaperAdapter.ViewHolder holder, int position) {
        final HashMap<String, String> map = mDataset.get(position);

        holder.txtTitle.setText("Sample Paper " + (position + 1));

        holder.bind(map, position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
