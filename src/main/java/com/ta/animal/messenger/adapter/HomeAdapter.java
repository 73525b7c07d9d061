/*
 * Binds an array of drawable names to a RecyclerView of image items, resolving each name to a
 * resource id each time an item is bound. Taps are sent to an optional listener with the item's
 * adapter position as it stands at tap time. The listener can be set or replaced at any moment
 * after the adapter is built.
 */
package com.ta.animal.messenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ta.animal.messenger.R;

/**
 * The icon grid: each item shows the drawable named by the string at its position.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.IconHolder> {
    private Context context;
    /**
     * One item per entry, so the array length is the item count. Each entry must name a drawable
     * in this app's package.
     */
    private String[] icons;
    /**
     * Stays null until setOnViewClick is called and is checked on every tap, so taps before then
     * are ignored.
     */
    private OnViewClick onViewClick;

    public HomeAdapter(Context context, String[] icons) {
        this.context = context;
        this.icons = icons;
    }

    public void setOnViewClick(OnViewClick onViewClick) {
        this.onViewClick = onViewClick;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item layout's own layout params take
        // effect, while the RecyclerView does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(final IconHolder holder, int position) {
        // The name is looked up at run time, and getIdentifier returns 0 when no drawable has that
        // name.
        int resId = context.getResources().getIdentifier(icons[position], "drawable", context.getPackageName());
        holder.ivIcon.setImageResource(resId);
        // A new listener is made on each bind. It reads getAdapterPosition when tapped instead of
        // capturing position, so a tap after items move reports the current place, or NO_POSITION
        // (-1) while the holder is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClick != null) {
                    onViewClick.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    /**
     * Looks up the ImageView once for each inflated item, so rebinding does no findViewById.
     */
    public class IconHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;

        public IconHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
        }
    }

    /**
     * Receives the tapped item's root view and its adapter position.
     */
    public interface OnViewClick {
        void onClick(View view, int position);
    }
}
