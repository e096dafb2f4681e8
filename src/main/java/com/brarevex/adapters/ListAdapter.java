/*
 * Array adapter showing the messengers that can be added, one row per name with its icon, rebuilt
 * as a whole by setData.
 */
package com.brarevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.gson.internal.LinkedTreeMap;
import com.brarevex.R;
import com.brarevex.models.ListImageModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Rows of the messengers that can be added: icon and name.
 */
public class ListAdapter extends ArrayAdapter<ListImageModel> {

    private final int mLayoutId;

    public ListAdapter(Context context, int layoutId, LinkedHashMap<String, LinkedTreeMap<String, String>> messengers) {
        // The base adapter starts empty; rows appear only after setData.
        super(context, layoutId);
        mLayoutId = layoutId;
    }

    /** Names and icons at the same index make one row. */
    public void setData(ArrayList<Pair<Long, String>> names, ArrayList<Pair<Long, Integer>> images) {
        // Clears and then adds, so each call replaces the rows rather than appending to them.
        clear();
        // Rows pair names and images by index, not by the ids in the pairs. images therefore needs
        // at least as many entries as names, and extra images are ignored.
        for (int i = 0; i < names.size(); i++) {
            ListImageModel model = new ListImageModel();
            model.setName(names.get(i).second);
            model.setImage_drawable(images.get(i).second);
            add(model);
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is; both fields are rewritten below, so nothing stale stays.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
        ListImageModel model = getItem(position);
        ((TextView) view.findViewById(R.id.txt_name)).setText(model.getName());
        ((ImageView) view.findViewById(R.id.img)).setImageResource(model.getImage_drawable());
        return view;
    }
}
