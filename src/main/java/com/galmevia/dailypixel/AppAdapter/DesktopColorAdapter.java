/*
 * Binds a list of colours to selectable colour views, tracking one selected position and a list of
 * completed positions that show as complete. Clicks and setSelectedPos both move the selection and
 * refresh the old and the new rows.
 */
package com.galmevia.dailypixel.AppAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopChooseColorView;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorPixer;
import com.galmevia.dailypixel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DesktopColorAdapter extends RecyclerView.Adapter<DesktopColorAdapter.ViewHolder> {
    private List<DesktopColorPixer> mListColor = Collections.emptyList();
    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first colour shows as selected before any click.
     */
    private int selectedPos = 0;
    private int lastSelectedPos = 0;
    /**
     * Positions marked complete; duplicates can be added, and binding only checks whether a
     * position is present.
     */
    private List<Integer> completePos = new ArrayList<>();
    private ItemClickListener mClickListener;

    public DesktopColorAdapter(Context context, List<DesktopColorPixer> pixels) {
        this.mInflater = LayoutInflater.from(context);
        this.mListColor = pixels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.desktop_color_items_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int color = mListColor.get(position).getColor();
        holder.myColor.setColor(color);
        holder.myColor.setPosition(position);

        // Completion wins over selection: a completed row shows COMPLETE even when it is the
        // selected one.
        boolean isComplete = false;
        for (int completedPosition : completePos) {
            if (completedPosition == position) {
                isComplete = true;
            }
        }
        if (isComplete) {
            holder.myColor.updateState(DesktopChooseColorView.COMPLETE);
        } else {
            holder.myColor.updateState(selectedPos == position ? DesktopChooseColorView.SELECTED : DesktopChooseColorView.NONE);
        }
    }

    @Override
    public int getItemCount() {
        return mListColor.size();
    }

    public void setSelectedPos(int select) {
        // Both the new and the previous row are refreshed so the old one loses its highlight, e.g.
        // moving from 2 to 5 rebinds rows 5 and 2.
        lastSelectedPos = selectedPos;
        selectedPos = select;
        notifyItemChanged(selectedPos);
        notifyItemChanged(lastSelectedPos);
    }

    public void addCompletePosition(int i) {
        completePos.add(i);
        notifyItemChanged(i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public DesktopChooseColorView myColor;

        public ViewHolder(View itemView) {
            super(itemView);
            myColor = itemView.findViewById(R.id.backgroundColor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener runs before selectedPos changes, so during the callback the adapter
            // still holds the previous selection.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());

            lastSelectedPos = selectedPos;
            selectedPos = getAdapterPosition();
            notifyItemChanged(selectedPos);
            notifyItemChanged(lastSelectedPos);
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
