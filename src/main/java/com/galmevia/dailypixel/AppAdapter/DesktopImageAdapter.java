/*
 * Shows level thumbnails in a grid, each with a badge for progress, new status or a required
 * rewarded ad, and starts the game screen when a thumbnail is tapped. Bitmaps for levels that are
 * not yet loaded are fetched by a LazyLoadImage task, which sets the image and then asks for the
 * row to be bound again. A tap either opens a store listing for one special item, or looks up the
 * level's image in the application-wide list. In the second case it opens DesktopGamingActivity,
 * either directly or after a rewarded video ad.
 */
package com.galmevia.dailypixel.AppAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevia.dailypixel.AppActivity.DesktopGamingActivity;
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopGridImageView;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopLevel;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerImg;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool;
import com.galmevia.dailypixel.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class DesktopImageAdapter extends RecyclerView.Adapter<DesktopImageAdapter.ViewHolder> {

    private ArrayList<DesktopLevel> mListItems;
    private Context context;
    /**
     * Highest position animated so far; -1 lets position 0 fade in on the first bind.
     */
    private int lastPosition = -1;
    private OnClickItemListener mListener;

    public DesktopImageAdapter(Context context, ArrayList<DesktopLevel> listItems) {
        this.mListItems = listItems;
        this.context = context;
    }

    public ArrayList<DesktopLevel> getListItem() {
        return mListItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.desktop_image_items_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.position = position;
        // Loaded rows draw their badge and bitmap at once; the others start a background load and
        // show a spinner.
        if (mListItems.get(position).isLoaded()) {
            //show info: completed, new, loading...
            int progress = mListItems.get(position).getProgress();
            // Badge rules: the ad requirement is checked first. After that, progress 0 shows the
            // new label with the card hidden, 100 uses the complete colour, and any other value
            // uses the pending colour, each with a percentage.
            if (mListItems.get(position).isRequireWatchAds()) {
                viewHolder.textProgress.setBackgroundResource(R.drawable.ic_ads_reward);
                viewHolder.textProgress.setText("");
                viewHolder.cardView.setVisibility(View.VISIBLE);
            } else if (progress == 0) {
                viewHolder.textProgress.setBackgroundColor(context.getResources().getColor(R.color.img_new_color));
                viewHolder.textProgress.setText(context.getResources().getString(R.string.level_new_txt));
                viewHolder.cardView.setVisibility(View.INVISIBLE);
            } else if (progress == 100) {
                viewHolder.textProgress.setText(String.valueOf(progress) + "%");
                viewHolder.textProgress.setBackgroundColor(context.getResources().getColor(R.color.img_complete_color));
                viewHolder.cardView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textProgress.setText(String.valueOf(progress) + "%");
                viewHolder.textProgress.setBackgroundColor(context.getResources().getColor(R.color.img_pending_color));
                viewHolder.cardView.setVisibility(View.VISIBLE);
            }
            Bitmap bm = mListItems.get(position).getmBimap();
            viewHolder.image.setBitmap(bm);
            setAnim(viewHolder.image, position);
            viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            // The task reads mHolder.position in the background, and that position was set from
            // this bind just above.
            if (mListItems.get(position) != null) {
                //Lazy load image
                new LazyLoadImage(viewHolder).execute(viewHolder);

                //show loading progress: small ring...
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public void setOnItemClickListenner(OnClickItemListener listener) {
        this.mListener = listener;
    }

    /**
     * Rebinding after a lazy load runs onBindViewHolder again, which takes the loaded branch if
     * the level now reports loaded.
     */
    private void setBitmap(ViewHolder viewHolder) {
        notifyItemChanged(viewHolder.position);
    }

    /**
     * Fades in rows when scrolling forward past the last animated position, or backward for
     * positions above 2. Example: with lastPosition 10, binding 5 animates and sets lastPosition
     * to 5; binding 1 next does not animate.
     */
    private void setAnim(View viewToAnimate, int position) {
        if (position > lastPosition || ((position < lastPosition) && (position > 2))) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Fetches the level bitmap off the main thread; onPreExecute and onPostExecute run on the main
     * thread, so only they touch views.
     */
    private class LazyLoadImage extends AsyncTask<Object, Void, Bitmap> {
        ViewHolder mHolder;

        public LazyLoadImage(ViewHolder holder) {
            this.mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return mListItems.get(mHolder.position).getmBimap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            mHolder.image.setBitmap(result);
            setAnim(mHolder.image, mHolder.position);
            //Set image success
            mHolder.progressBar.setVisibility(View.GONE);
            setBitmap(mHolder);
        }

        @Override
        protected void onPreExecute() {
            mHolder.progressBar.setVisibility(View.VISIBLE);
            mHolder.cardView.setVisibility(View.INVISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DesktopGridImageView image;
        private ProgressBar progressBar;
        private TextView textProgress;
        private CardView cardView;
        /**
         * Adapter position captured at bind time and read by LazyLoadImage to pick which level to
         * load.
         */
        private int position;
        /**
         * Image entry for the last tapped level, kept so that startGameAfterRewarded can clear its
         * ad requirement.
         */
        private DesktopPixerImg mDesktopPixerImg;

        public ViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
            image = view.findViewById(R.id.image_content);
            textProgress = view.findViewById(R.id.progress_text);
            cardView = view.findViewById(R.id.card_view);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //direct2 ad item: open the store page
            if (mListItems.get(getAdapterPosition()).getIntLevel() == 1
                    && mListItems.get(getAdapterPosition()).getPositionInList() == DesktopTool.POS_ADS_DIRECT2) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.animepixelart")));
            } else {

                // The listener hears about the tap before the game intent is built or any ad
                // dialog is shown.
                mListener.OnItemClick(getAdapterPosition());

                final Intent intent = new Intent(context, DesktopGamingActivity.class);
                // The level's positionInList is sent as the path extra, and it also indexes the
                // application-wide image list below.
                intent.putExtra("path", mListItems.get(getAdapterPosition()).getPositionInList());
                mDesktopPixerImg = DesktopApplication.getInstance(context).desktopPixerImgs
                        .get(mListItems.get(getAdapterPosition()).getPositionInList());

                // Levels flagged for ads show the rewarded video dialog, and the game then starts
                // from its callbacks instead of from here.
                if (mDesktopPixerImg.isWatchAds()) {
                    DesktopTool.showDialogRewardedVideoAd(context, DesktopTool.REASON_UNLOCK, new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {

                        }

                        @Override
                        public void onRewardedVideoAdOpened() {

                        }

                        @Override
                        public void onRewardedVideoStarted() {

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {

                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            // The reward callback puts false into the rewarded extra before
                            // starting the game.
                            intent.putExtra("rewarded", false);
                            startGameAfterRewarded(intent);
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            // If the ad fails to load while online, the level still opens;
                            // offline, only an alert is shown and the level stays locked.
                            if (DesktopTool.isInternetAvaiable(context)) {
                                startGameAfterRewarded(intent);
                            } else {
                                DesktopTool.showDialog(context, "Alert!",
                                        context.getString(R.string.fail_reward_no_internet));
                            }
                        }
                    });
                } else {
                    // Shows the row spinner while the game screen is being started.
                    progressBar.setVisibility(View.VISIBLE);
                    context.startActivity(intent);
                }
            }
        }

        /**
         * Clears the ad requirement on both the list item and the shared image entry, so the next
         * tap on this level starts the game without an ad.
         */
        private void startGameAfterRewarded(Intent intent) {
            mListItems.get(getAdapterPosition()).setRequireWatchAds(false);
            mDesktopPixerImg.enableWatchAds(false);
            context.startActivity(intent);
        }
    }

    public interface OnClickItemListener {
        void OnItemClick(int pos);
    }
}
