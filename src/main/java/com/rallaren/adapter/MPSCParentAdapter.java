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
 * Exam groups: "title" over "description".
 */
public class MPSCParentAdapter extends RecyclerView.Adapter<MPSCParentAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mDataset;
    private MPSCParentAdapter.OnItemClickListener listener;
    private Context mcontext;

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView txtSubtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubtitle = (TextView) itemView.findViewById(R.id.txtSubtitle);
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

    public MPSCParentAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        mDataset = myDataset;
        mcontext = context;
    }

    public void setOnItemListener(MPSCParentAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MPSCParentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MPSCParentAdapter.ViewHolder holder, int position) {
        final HashMap<String, String> map = mDataset.get(position);

        holder.txtTitle.setText(map.get("title"));
        holder.txtSubtitle.setText(map.get("description"));

        holder.bind(map, position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
