/*
 * Feeds a RecyclerView of notification rows from a list of string maps, each read by the keys
 * title, message, timestamp and image_url. The adapter keeps the caller's list itself, so add and
 * remove change that list in place and then send the matching insert or remove notice, and the
 * view redraws only that row. Each bound row gets a click handler that passes its map to the
 * listener given at construction.
 */
package com.rallaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaren.diac.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * This is the caller's own list, assigned without copying. Changes made to it outside add and
     * remove need their own notify call before the view shows them.
     */
    private ArrayList<HashMap<String, String>> mDataset;
    private final NotificationAdapter.OnItemClickListener listener;
    private Context mcontext;

    public void add(int position, HashMap<String, String> item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(HashMap<String, String> item) {
        // indexOf compares maps by their entries, so the first map with equal keys and values is
        // the one taken out.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView notiImg;
        public TextView notiTitle;
        public TextView notiTimestamp;

        public ViewHolder(View itemView) {
            super(itemView);
            notiImg = (ImageView) itemView.findViewById(R.id.notiImg);
            notiTitle = (TextView) itemView.findViewById(R.id.notiTitle);
            notiTimestamp = (TextView) itemView.findViewById(R.id.notiTimestamp);
        }

        /**
         * setOnClickListener replaces any handler left on a recycled row view. A click therefore
         * reports the map bound most recently.
         */
        public void bind(final HashMap<String, String> item, final NotificationAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public NotificationAdapter(Context context, ArrayList<HashMap<String, String>> myDataset, NotificationAdapter.OnItemClickListener listener) {
        mDataset = myDataset;
        mcontext = context;
        this.listener = listener;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.ViewHolder holder, int position) {
        final HashMap<String, String> map = mDataset.get(position);

        // For example, title Sale and message Today show as a bold Sale, then a comma and Today. A
        // missing key is joined in as the text null.
        String Msg = "<b>"+ map.get("title") + "</b>, " + map.get("message");

        holder.notiTitle.setText(Html.fromHtml(Msg));
        holder.notiTimestamp.setText(map.get("timestamp"));

        try {

            // The app's one Picasso loads every row; on load failure the row falls back to the
            // app icon.
            Picasso.with(mcontext).load(map.get("image_url")).error(R.drawable.app_icon).into(holder.notiImg);
        } catch (Exception ex) {

            // The exception is only printed, so the row still shows its title and timestamp.
            System.out.print(ex.getMessage());
        }


        holder.bind(mDataset.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
