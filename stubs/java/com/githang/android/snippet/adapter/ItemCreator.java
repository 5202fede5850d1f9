// Stand-in for com.githang:androidsnippet (not on Maven Central): builds and fills one list row.
package com.githang.android.snippet.adapter;

import android.view.ViewGroup;

public interface ItemCreator<T, H> {
    H createHolder(int position, ViewGroup parent);

    void bindData(int position, H holder, T data);
}
