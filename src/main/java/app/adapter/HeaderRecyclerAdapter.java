/*
 * Generic RecyclerView adapter that places an optional header view in front of a list of T. When a
 * header is set, adapter position 0 gets view type 0, and each data row sits one position after
 * its index in items. Subclasses supply createItemHolder and bindItem for data rows only. Grid and
 * staggered-grid layouts are made to stretch the header across every column. A click listener, if
 * present at bind time, reports each row's data index and item.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部的RecyclerView适配器
 */
public abstract class HeaderRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Grows only through addItems; nothing in this class removes entries.
     */
    private List<T> items = new ArrayList<>();
    private View headerView;
    private OnItemClickListener clickListener;

    /**
     * 加数据
     */
    public void addItems(List<T> newItems) {
        // A null newItems throws. Every add triggers a full refresh rather than a range insert.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * 设置头
     */
    public void setHeaderView(View headerView) {
        boolean hadHeader = this.headerView != null;
        this.headerView = headerView;
        // A first header is an insert at position 0, a replaced one a change, and a removed one a
        // removal, so the count the view expects matches getItemCount.
        if (!hadHeader && headerView != null)
            notifyItemInserted(0);
        else if (hadHeader && headerView != null)
            notifyItemChanged(0);
        else if (hadHeader)
            notifyItemRemoved(0);
    }

    @Override
    public int getItemCount() {
        // With a header, 5 items give a count of 6.
        return headerView == null ? items.size() : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every row is type 1, so type 0 only ever occurs at position 0 while a
        // header is set.
        if (headerView == null)
            return 1;
        if (position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The lookup is installed only when the adapter is attached, and only for a
            // GridLayoutManager. The header takes all getSpanCount spans and every other row takes
            // one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 0 ? gridLayoutManager
                            .getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 取真实在列表中的位置
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int postion = holder.getLayoutPosition();
        // This uses the holder's layout position, not the position argument, so with a header,
        // layout position 3 maps to items index 2.
        return headerView == null ? postion : postion - 1;
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            // The header view arrives ready-made, so it needs no binding.
            return;
        }
        // The index and item are captured as final so the click callback reports the values from
        // this bind.
        final int dataPostion = getDataPosition(holder);
        final T item = items.get(dataPostion);
        bindItem(holder, dataPostion, item);
        if (clickListener != null) {
            // Rows bound before setOnItemClickListener is called get no listener until they are
            // bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(dataPostion, item);
                }
            });
        }
    }

    /**
     * 创建viewholder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        if (headerView != null && viewType == 0) {
            return new HeaderViewHolder(headerView);
        }
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lparams = holder.itemView.getLayoutParams();
        if (lparams != null
                && lparams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lparams;
            // The row at layout position 0 spans every column. Every other row is set back to one
            // span, which matters because holders are recycled.
            p.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    /**
     * 自定义子项绑定数据
     * @param holder 要绑定的holder
     * @param position 数据位置
     * @param t 数据对象
     */
    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T t);


    /**
     * 自定义子项视图
     */
    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    /**
     * 点击事件
     */
    public void setOnItemClickListener(
            OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 点击事件接口
     */
    public interface OnItemClickListener<T> {

        void onItemClick(int position, T t);
    }
    /**
     * Wraps the header view and adds no fields. Subclasses can also extend it for their data-row
     * holders.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
