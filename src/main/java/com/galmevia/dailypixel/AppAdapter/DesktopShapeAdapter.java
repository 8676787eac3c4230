/*
 * Supplies a fixed set of four shape choices to a RecyclerView: onBindViewHolder maps each adapter
 * position to a shape type constant from DesktopSharingActivity and its icon, and each ViewHolder
 * registers itself as its item's click listener. A click plays a short grow-and-shrink animation
 * on the tapped item and reports the item view and its adapter position to the ItemClickListener
 * given to setClickListener, if one is set.
 */
package com.galmevia.dailypixel.AppAdapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevia.dailypixel.AppActivity.DesktopSharingActivity;
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopChooseShapeView;
import com.galmevia.dailypixel.R;

public class DesktopShapeAdapter extends RecyclerView.Adapter<DesktopShapeAdapter.ViewHolder> {

    /**
     * Must match the cases handled in onBindViewHolder; raising it without adding a case leaves
     * the new positions with no type or image, or with whatever a recycled holder last showed.
     */
    private static final int COUNT_ITEMS = 4;
    private ItemClickListener mClickCallBack;
    private Context mContext;
    private LayoutInflater mInflater;

    public DesktopShapeAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.desktop_shape_items, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position alone picks the shape: 0 normal, 1 lego, 2 heart, 3 circle, so this order is
        // both the order the user sees and the position the click callback receives.
        switch (position) {
            case 0:
                holder.tShape.setType(DesktopSharingActivity.TYPE_NORMAL);
                holder.tShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_normal_shape));
                break;
            case 1:
                holder.tShape.setType(DesktopSharingActivity.TYPE_LEGO);
                holder.tShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_lego_shape));
                break;
            case 2:
                holder.tShape.setType(DesktopSharingActivity.TYPE_HEART);
                holder.tShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_heart_shape));
                break;
            case 3:
                holder.tShape.setType(DesktopSharingActivity.TYPE_CIRCLE);
                holder.tShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_shape));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return COUNT_ITEMS;
    }

    /**
     * Optional; until it is set, or after it is set to null, clicks still animate but are reported
     * to no one.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickCallBack = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public DesktopChooseShapeView tShape;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's shape_item view must be a DesktopChooseShapeView, since binding calls
            // setType on it.
            tShape = itemView.findViewById(R.id.shape_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // The animation is posted to run after the current click handling, so the listener
            // call below happens before the animation starts.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Trace: the item scales from 1 to 1.4 on both axes over 210 ms, then animX2
                    // is chained after animX1 and animY2 is set to start with animX2, bringing it
                    // back to 1 over 160 ms, about 370 ms in all.
                    ObjectAnimator animX1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.4f).setDuration(210);
                    ObjectAnimator animY1 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.4f).setDuration(210);

                    ObjectAnimator animX2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.4f, 1f).setDuration(160);
                    ObjectAnimator animY2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.4f, 1f).setDuration(160);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.playTogether(animX1, animY1);
                    animSet.play(animX2).after(animX1);
                    animSet.playTogether(animX2, animY2);
                    animSet.start();
                }
            });
            if (mClickCallBack != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item is being
                // removed or not yet laid out, so listeners should allow for it.
                mClickCallBack.onItemClick(view, getAdapterPosition());
            }

        }
    }
}
