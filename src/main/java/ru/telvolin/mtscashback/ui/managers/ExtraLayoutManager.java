/*
 * RecyclerView layout manager that keeps its simple class name as a tag and supplies null default
 * layout params.
 */
package ru.telvolin.mtscashback.ui.managers;

import android.support.v7.widget.RecyclerView;

public class ExtraLayoutManager extends RecyclerView.LayoutManager {

    final String TAG = this.getClass().getSimpleName();

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }
}
