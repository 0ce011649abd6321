/*
 * Base RecyclerView adapter for list screens whose rows are string maps, all inflated from
 * row_list_item. onBindViewHolder first hides the thumbnail and the subtitle, then calls the
 * subclass's bindRow. bindRow sets the title and calls showSubtitle or showThumb to reveal only
 * the parts that row uses. This order keeps a recycled row from still showing views it needed for
 * an earlier item. After binding, a click handler passes the bound map and position to the
 * listener.
 */
package com.rallaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaren.diac.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list screens' rows over their maps: a title and, where the screen has them, a subtitle and a
 * thumbnail. Each screen's adapter says in bindRow what its row shows.
 */
public abstract class MapRowAdapter extends RecyclerView.Adapter<MapRowAdapter.ViewHolder> {

    /**
     * Kept by reference; getItemCount and onBindViewHolder read it directly, so later changes
     * appear once the owner notifies the adapter.
     */
    private ArrayList<HashMap<String, String>> mDataset;
    private OnItemClickListener listener;
    private Context mcontext;

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumb;
        public TextView txtTitle;
        public TextView txtSubtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubtitle = (TextView) itemView.findViewById(R.id.txtSubtitle);
        }
    }

    public MapRowAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        mDataset = myDataset;
        mcontext = context;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after the optional views are hidden; every implementation must set txtTitle itself, or
     * a recycled row keeps its old title.
     */
    protected abstract void bindRow(ViewHolder holder, HashMap<String, String> map, int position);

    /**
     * Every shown subtitle must go through here, because onBindViewHolder hides the view before
     * each bind.
     */
    protected void showSubtitle(ViewHolder holder, String subtitle) {
        holder.txtSubtitle.setVisibility(View.VISIBLE);
        holder.txtSubtitle.setText(subtitle);
    }

    protected void showThumb(ViewHolder holder, String url) {
        holder.imgThumb.setVisibility(View.VISIBLE);
        // An empty url makes Picasso throw, so the row shows the app icon instead.
        if (url == null || url.isEmpty()) {
            holder.imgThumb.setImageResource(R.drawable.app_icon);
        } else {
            Picasso.with(mcontext).load(url).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).into(holder.imgThumb);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final HashMap<String, String> map = mDataset.get(position);
        holder.imgThumb.setVisibility(View.GONE);
        holder.txtSubtitle.setVisibility(View.GONE);
        bindRow(holder, map, position);

        // The listener is read at tap time, so one set after the adapter still gets the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the same map the row displays, so callers read its fields by key.
                    listener.onItemClick(map, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
