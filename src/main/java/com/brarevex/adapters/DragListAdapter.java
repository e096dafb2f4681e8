/*
 * Adapter for a draggable list of active messengers, built on the drag-list library. The library
 * owns and reorders the name pairs in mItemList. Icons and mute icons stay in side lists matched
 * to a row by id, so they need no reordering. Delete and mute taps are passed to the listeners
 * with the row's current position.
 */
package com.brarevex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.brarevex.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Rows of the active messengers: name, icon and mute icon come as (id, value) pairs of the same
 * id, so a row keeps its icons while it is dragged to another position.
 */
public class DragListAdapter extends DragItemAdapter<Pair<Long, String>, DragListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Integer position);
    }

    /**
     * These side lists are looked up by id, not by position, so their order does not matter.
     */
    private ArrayList<Pair<Long, Integer>> mImages;
    private ArrayList<Pair<Long, Integer>> mMutes;
    private final int mLayoutId;
    private final int mGrabHandleId;
    private final boolean mDragOnLongPress;
    private final OnItemClickListener mDeleteListener;
    private final OnItemClickListener mMuteListener;

    public DragListAdapter(ArrayList<Pair<Long, String>> names, ArrayList<Pair<Long, Integer>> images,
                           ArrayList<Pair<Long, Integer>> mutes, int layoutId, int grabHandleId,
                           boolean dragOnLongPress, OnItemClickListener deleteListener,
                           OnItemClickListener muteListener) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mDeleteListener = deleteListener;
        mMuteListener = muteListener;
        setItemList(names, images, mutes);
    }

    public void setItemList(ArrayList<Pair<Long, String>> names, ArrayList<Pair<Long, Integer>> images,
                            ArrayList<Pair<Long, Integer>> mutes) {
        mImages = images;
        mMutes = mutes;
        // The side lists are replaced before the names, so a rebind triggered by the names already
        // sees the new icons.
        setItemList(names);
    }

    private static int valueOf(ArrayList<Pair<Long, Integer>> pairs, long id) {
        for (Pair<Long, Integer> pair : pairs) {
            // pair.first is unboxed here, so the comparison is by value rather than by Long
            // identity.
            if (pair.first == id) return pair.second;
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Pair<Long, String> name = mItemList.get(position);
        holder.mName.setText(name.second);
        // Example: after names [(1,A),(2,B)] are dragged to [(2,B),(1,A)], position 0 has id 2 and
        // gets the icon paired with 2. An id missing from a side list gives resource 0.
        holder.mImage.setImageResource(valueOf(mImages, name.first));
        holder.mMute.setImageResource(valueOf(mMutes, name.first));
    }

    @Override
    public long getUniqueItemId(int position) {
        // The library identifies rows by this id, which is why it must differ between rows.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        final TextView mName;
        final ImageView mImage;
        final ImageView mMute;

        ViewHolder(final View itemView) {
            // Passes the drag settings to the library: the grab handle view id and whether a long
            // press starts a drag.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mName = itemView.findViewById(R.id.txt_name);
            mImage = itemView.findViewById(R.id.img);
            mMute = itemView.findViewById(R.id.img_mute);
            itemView.findViewById(R.id.img_garbage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects drags made since binding.
                    // It can be RecyclerView.NO_POSITION while the row is leaving the list. The
                    // listeners are called without a null check, so both must be given.
                    mDeleteListener.onItemClick(itemView, getAdapterPosition());
                }
            });
            mMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMuteListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
