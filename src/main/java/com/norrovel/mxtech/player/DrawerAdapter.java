/*
 * Backs a RecyclerView of drawer rows, each showing a DrawerItem's title with its icon on the
 * left. Two positions drive the highlight: the selected one, set from outside, and the one under a
 * finger, set by each row's touch listener; a row is tinted gray when it matches either. Each
 * created row also gets a click listener that reports the row's adapter position to the registered
 * DrawerItemListener.
 */
package com.norrovel.mxtech.player;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.mxtech.R;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter {

    /**
     * Read on every bind; null is allowed and counts as zero rows.
     */
    private List<DrawerItem> items;
    private DrawerItemListener listener;
    /**
     * Starts at 0, so the first row is drawn as selected until another position is set.
     */
    private int selectedPosition;
    /**
     * -1 means no row is pressed.
     */
    private int touchedPosition = -1;

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    /**
     * The old and new rows are both redrawn so the highlight moves; negative positions are
     * skipped, so passing -1 only clears the old row.
     */
    private void setTouchedPosition(int position) {
        int oldPosition = touchedPosition;
        touchedPosition = position;
        if (oldPosition >= 0)
            notifyItemChanged(oldPosition);
        if (position >= 0)
            notifyItemChanged(position);
    }

    /**
     * Each listener reads the holder's adapter position when the event happens, so it stays
     * correct after the row is rebound to another item.
     */
    public DrawerAdapter.DrawerViewHolder createDrawerViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.drawer_row, parent, false);
        DrawerViewHolder viewHolder = new DrawerViewHolder(root);
        root.setOnTouchListener(new ItemTouchListener(viewHolder));
        root.setOnClickListener(new ItemClickListener(viewHolder));
        return viewHolder;
    }

    /**
     * No range check is done here, and both positions are notified even when they are equal.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    public void bindItem(DrawerViewHolder holder, int position) {
        holder.label.setText(items.get(position).getTitle());
        holder.label.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(),null,null,null);
        // Selected and pressed rows share one gray, and all other rows are reset to transparent,
        // which clears a tint left on a recycled row.
        if (selectedPosition == position || touchedPosition == position)
            holder.itemView.setBackgroundColor(
                    holder.itemView.getContext().getResources().getColor(R.color.selected_gray));
        else
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setItemClickListener(DrawerItemListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DrawerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrawerViewHolder(parent, viewType);
    }
    public static class DrawerViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.item_name);
        }
    }

    // Highlights the row while it is being pressed
    class ItemTouchListener implements View.OnTouchListener {

        final DrawerViewHolder holder;

        ItemTouchListener(DrawerViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = false;
            // Down, up, cancel and move return false, so the view still handles the touch and
            // fires its click listener; any other action is reported as consumed.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setTouchedPosition(holder.getAdapterPosition());
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // Release and cancel both clear the highlight, so it lasts only while the finger
                // is down.
                case MotionEvent.ACTION_UP:
                    setTouchedPosition(-1);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setTouchedPosition(-1);
                    break;
                default:
                    result = true;
                    break;
            }
            return result;
        }
    }

    class ItemClickListener implements View.OnClickListener {

        final DrawerViewHolder holder;

        ItemClickListener(DrawerViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemSelected(holder.getAdapterPosition());
        }
    }
}
