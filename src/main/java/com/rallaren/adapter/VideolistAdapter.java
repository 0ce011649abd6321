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
 * Video rows: thumbnail from "thumb_url", "title" over the language and "short_desc".
 */
public class VideolistAdapter extends RecyclerView.Adapter<VideolistAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mDataset;
    private VideolistAdapter.OnItemClickListener listener;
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

    public VideolistAdapter(Context context, ArrayList<HashMap<String, String>> myDataset) {
        mDataset = myDataset;
        mcontext = context;
    }

    public void setOnItemListener(VideolistAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideolistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideolistAdapter.ViewHolder holder, int position) {
        final HashMap<String, String> map = mDataset.get(position);

        holder.txtTitle.setText(map.get("title"));
        holder.txtSubtitle.setText(map.get("video_lang") + " - " + map.get("short_desc"));

        // An empty url makes Picasso throw, so the row shows the app icon instead.
        String thumb = map.get("thumb_url");
        if (thumb == null || thumb.isEmpty()) {
            holder.imgThumb.setImageResource(R.drawable.app_icon);
        } else {
            Picasso.with(mcontext).load(thumb).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).into(holder.imgThumb);
        }

        holder.bind(map, position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
