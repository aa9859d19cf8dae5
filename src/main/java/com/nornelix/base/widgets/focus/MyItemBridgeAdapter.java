/*
 * Attaches click, long-click and focus callbacks to each item view of a leanback
 * ItemBridgeAdapter, with the callbacks supplied by a subclass through three getters. Binding
 * installs the view listeners and then calls the superclass bind; unbinding calls the superclass
 * first and then removes them. The anonymous listeners call the getters again when each event
 * fires, so a getter's current return value decides what happens, not its value at bind time.
 */
package com.nornelix.base.widgets.focus;

import android.view.View;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

public abstract class MyItemBridgeAdapter extends ItemBridgeAdapter {

    /**
     * Subclasses must implement this; returning null at bind time skips both click and long-click
     * wiring.
     */
    public abstract ItemClickListener getItemClickListener();

    /**
     * Defaults to null; override to receive long presses, which are only wired when a click
     * listener is also present.
     */
    public ItemLongClickListener getItemLongClickListener(){return null;}

    public ItemFocusListener getItemFocusListener(){return null;}

    public MyItemBridgeAdapter(ObjectAdapter adapter) {
        // No presenter selector is passed here.
        super(adapter, null);
    }

    @Override
    public void onBind(final ViewHolder holder) {
        if (getItemClickListener() != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getItemClickListener().onItemClicked(view, holder.getViewHolder(), holder.getItem());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getItemLongClickListener() != null){
                        return getItemLongClickListener().onItemLongClicked(v, holder.getViewHolder(), holder.getItem());
                    }
                    // Returning true consumes the long press even with no long-click listener, so
                    // no ordinary click follows it.
                    return true;
                }
            });
        }
        if (getItemFocusListener() != null) {
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The adapter position at the moment focus changes is passed as the row
                    // argument.
                    getItemFocusListener().onItemFocusChanged(view, holder.getViewHolder(), holder.getItem(), hasFocus, holder.getAdapterPosition());
                }
            });
        }
        super.onBind(holder);
    }

    @Override
    public void onUnbind(ViewHolder holder) {
        super.onUnbind(holder);
        holder.itemView.setOnClickListener(null);
        // The focus listener is only cleared if the getter still returns non-null at unbind time.
        if (getItemFocusListener() != null) {
            holder.itemView.setOnFocusChangeListener(null);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(View view, Presenter.ViewHolder viewHolder, Object item);
    }
    public interface ItemFocusListener {
        void onItemFocusChanged(View itemView,Presenter.ViewHolder itemViewHolder, Object item,boolean hasFocus,int row);
    }

    public interface ItemLongClickListener{
        boolean onItemLongClicked(View view, Presenter.ViewHolder viewHolder, Object item);
    }
}
