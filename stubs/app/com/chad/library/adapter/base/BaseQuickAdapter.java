// Replacement for BaseRecyclerViewAdapterHelper 2.x (not served here): a RecyclerView adapter over a
// list, rows bound in convert(), child-view clicks, and a load-more footer.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int FOOTER = 0x10000555;
    private final int layoutResId;
    private List<T> data;
    private LoadMoreView loadMoreView = new SimpleLoadMoreView();
    private RequestLoadMoreListener loadMoreListener;
    private OnItemChildClickListener childClickListener;
    private boolean loading;
    private boolean ended;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loading = false;
        ended = false;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void setLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
    }

    /**
     * The RecyclerView argument is ignored here.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    /** No more pages: the footer says so and asks no more. */
    public void loadMoreEnd(boolean gone) {
        // The gone flag is ignored: the footer stays and shows its end text, whereas the library
        // hides the footer when gone is true.
        loading = false;
        ended = true;
        notifyItemChanged(data.size());
    }

    public void loadMoreComplete() {
        loading = false;
        notifyItemChanged(data.size());
    }

    void childClicked(View view, int position) {
        if (childClickListener != null && position >= 0 && position < data.size()) {
            childClickListener.onItemChildClick(this, view, position);
        }
    }

    private boolean hasFooter() {
        return loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() ? FOOTER : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == FOOTER ? loadMoreView.createView(parent)
                : LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) != FOOTER) {
            convert(holder, data.get(position));
            return;
        }
        loadMoreView.show(holder.itemView, ended);
        if (!ended && !loading) {
            loading = true;
            holder.itemView.post(() -> loadMoreListener.onLoadMoreRequested());
        }
    }
}
