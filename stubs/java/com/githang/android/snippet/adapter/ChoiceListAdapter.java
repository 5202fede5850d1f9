// Stand-in for com.githang:androidsnippet (not on Maven Central): a list adapter for a ListView in a
// choice mode. Each row is a Checkable view, so the ListView's checked state shows in the row.
package com.githang.android.snippet.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListAdapter<T, H extends View & Checkable> extends BaseAdapter {
    private final List<T> data = new ArrayList<>();
    private final ItemCreator<T, H> creator;

    public ChoiceListAdapter(List<T> data, ItemCreator<T, H> creator) {
        this.creator = creator;
        updateData(data);
    }

    public void updateData(List<T> newData) {
        List<T> copy = newData == null ? new ArrayList<T>() : new ArrayList<>(newData);
        data.clear();
        data.addAll(copy);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder = convertView == null ? creator.createHolder(position, parent) : (H) convertView;
        creator.bindData(position, holder, data.get(position));
        return holder;
    }

    /** A row wrapping the item view; the view with the choice id shows the checked state. */
    public static class DefaultChoiceView extends FrameLayout implements Checkable {
        private final SparseArray<View> views = new SparseArray<>();
        private Checkable choice;
        private boolean checked;

        public DefaultChoiceView(Context context, View itemView) {
            super(context);
            addView(itemView);
        }

        public void hold(int id) {
            views.put(id, findViewById(id));
        }

        public void setChoiceId(int id) {
            View v = findViewById(id);
            v.setClickable(false);
            v.setFocusable(false);
            choice = (Checkable) v;
            choice.setChecked(checked);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V get(int id) {
            return (V) views.get(id);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            if (choice != null) choice.setChecked(checked);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
}
