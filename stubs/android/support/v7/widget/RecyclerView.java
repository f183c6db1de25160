// Stand-in for the support library's RecyclerView: only the members this app calls. A LinearLayout
// that holds one row per adapter item (no scrolling or recycling): rows are created and bound when
// the adapter is set or its data changes, and a changed item's row is bound again.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        layout.setRecyclerView(this);
    }

    /** All rows are laid out at once here, so their size never depends on the content. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
            fillRows();
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Makes one row per item (creating or dropping rows as the count changed) and binds them all. */
    @SuppressWarnings("unchecked")
    void fillRows() {
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            holder.position = NO_POSITION;
            removeView(holder.itemView);
        }
        while (holders.size() < count) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holders.add(holder);
            addView(holder.itemView);
        }
        for (int i = 0; i < count; i++) {
            bindRow(i);
        }
    }

    @SuppressWarnings("unchecked")
    void bindRow(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        ViewHolder holder = holders.get(position);
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    public static abstract class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Binds the row of that position again. */
        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.bindRow(position);
            }
        }

        /** Brings the rows in line with the items again. */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fillRows();
            }
        }
    }

    public static abstract class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position of the item this row shows, or NO_POSITION when it shows none. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public static abstract class LayoutManager {

        RecyclerView recyclerView;

        void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
    }
}
