/*
 * Wraps any adapter it is given in an inner adapter that lists the real rows first and then one
 * row per footer view. addFooterView appends to a shared footers list. Each footer gets its own
 * view type, counted up from Integer.MIN_VALUE, so its holder is made from the stored view and not
 * by the real adapter. An observer registered on the real adapter forwards every change event to
 * the wrapper, and real-row positions are the same in both adapters.
 */
package com.garnenia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows footer views below the rows of its adapter.
 */
public class HeadFootRecyclerView extends RecyclerView {

    /**
     * Footer i uses view type FOOTER_TYPE + i, so a real view type collides with a footer only if
     * it is this close to the lowest int.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private final List<View> footers = new ArrayList<>();

    public HeadFootRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        // Footers added before setAdapter need no notify, because the wrapper reads footers.size()
        // whenever it counts.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        super.setAdapter(new Adapter<ViewHolder>() {
            {
                // Real rows keep the same positions in the wrapper, so range events are passed on
                // with their arguments unchanged.
                adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        notifyItemRangeChanged(positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        notifyItemRangeInserted(positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        notifyItemRangeRemoved(positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        notifyItemMoved(fromPosition, toPosition);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount() + footers.size();
            }

            @Override
            public int getItemViewType(int position) {
                int rows = adapter.getItemCount();
                // For example, with 5 real rows, position 6 is the second footer and gets type
                // Integer.MIN_VALUE + 1.
                return position < rows ? adapter.getItemViewType(position) : FOOTER_TYPE + position - rows;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A type inside the footer range maps back to its list index. Every other type
                // belongs to a real row and goes to the real adapter.
                if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
                    View footer = footers.get(viewType - FOOTER_TYPE);
                    footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    return new ViewHolder(footer) {
                    };
                }
                return adapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Footer holders are not bound, because their view is the stored footer itself.
                if (position < adapter.getItemCount()) {
                    adapter.onBindViewHolder(holder, position);
                }
            }
        });
    }
}
