/*
 * Interleaves posts with native ads in one RecyclerView. Positions come in blocks of four: three
 * posts, then one ad slot, which exists only while a loaded ad and enough posts remain. Ads arrive
 * asynchronously through addGmsNativeAd and addNativeAd, each of which rebinds the whole list, and
 * Google ads take the lower ad indexes. bindPost is static so the details screen can draw the same
 * layout.
 */
package com.android.rewards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afusion.gamerewards.R;
import com.android.rewards.models.Post;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

/**
 * The posts of the selected game, with one loaded native ad (Google's first, then Facebook's) after
 * every POSTS_PER_AD posts.
 */
public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnPostClickListener {
        void onPostClick(Post post);
    }

    private static final int POSTS_PER_AD = 3;
    /**
     * Google rows are a UnifiedNativeAdView and Facebook rows a plain LinearLayout; separate types
     * keep the casts in onBindViewHolder valid for recycled views.
     */
    private static final int TYPE_POST = 0, TYPE_GOOGLE_AD = 1, TYPE_FACEBOOK_AD = 2;
    private final Context context;
    private final List<Post> posts;
    private final List<NativeAd> nativeAds;
    private final List<UnifiedNativeAd> gmsNativeAds;
    private final OnPostClickListener listener;
    /**
     * Shown on every post row; empty until setGameTitle is called.
     */
    private String gameTitle = "", gamePackage = "";

    public PostListAdapter(Context context, List<Post> posts, List<NativeAd> nativeAds, List<UnifiedNativeAd> gmsNativeAds, OnPostClickListener listener) {
        this.context = context;
        this.posts = posts;
        this.nativeAds = nativeAds;
        this.gmsNativeAds = gmsNativeAds;
        this.listener = listener;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public void setGamePackage(String gamePackage) {
        this.gamePackage = gamePackage;
    }

    public void addNativeAd(NativeAd ad) {
        nativeAds.add(ad);
        notifyDataSetChanged();
    }

    public void addGmsNativeAd(UnifiedNativeAd ad) {
        gmsNativeAds.add(ad);
        notifyDataSetChanged();
    }

    /**
     * Reads only the post and the given title, so it works on any view that holds the post row's
     * ids.
     */
    public static void bindPost(View view, Post post, String gameTitle) {
        ((TextView) view.findViewById(R.id.txt_game)).setText(gameTitle);
        ((TextView) view.findViewById(R.id.txt_title)).setText(post.getTitle());
        ((TextView) view.findViewById(R.id.txt_date)).setText(post.getCreatedAt());
        ((TextView) view.findViewById(R.id.txt_views)).setText(view.getContext().getString(R.string.views, post.getViewCount()));
        // Opened posts are dimmed
        view.setAlpha(post.isOpened() ? 0.5f : 1f);
    }

    private int adCount() {
        // At most one ad per full block of three posts: 7 posts with 3 ads give min(3, 7 / 3 = 2)
        // = 2.
        return Math.min(gmsNativeAds.size() + nativeAds.size(), posts.size() / POSTS_PER_AD);
    }

    /**
     * The index of the ad shown at this position, or -1 for a post.
     */
    private int adIndex(int position) {
        int block = position / (POSTS_PER_AD + 1);
        // Position 7 is in block 1 and 7 % 4 == 3, so it is ad 1 when adCount() is at least 2,
        // otherwise a post.
        return position % (POSTS_PER_AD + 1) == POSTS_PER_AD && block < adCount() ? block : -1;
    }

    @Override
    public int getItemCount() {
        return posts.size() + adCount();
    }

    @Override
    public int getItemViewType(int position) {
        int ad = adIndex(position);
        // Ad indexes below the Google list's size are Google ads; the rest map into the Facebook
        // list.
        return ad < 0 ? TYPE_POST : ad < gmsNativeAds.size() ? TYPE_GOOGLE_AD : TYPE_FACEBOOK_AD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == TYPE_POST ? LayoutInflater.from(context).inflate(R.layout.item_post, parent, false)
                : viewType == TYPE_GOOGLE_AD ? new UnifiedNativeAdView(context) : new LinearLayout(context);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int ad = adIndex(position);
        if (ad < 0) {
            // Subtracts the ad slots that come before this position: position 5 is in block 1 with
            // one ad before it, so it shows post 4. The min stops subtracting once the ads run
            // out.
            Post post = posts.get(position - Math.min(position / (POSTS_PER_AD + 1), adCount()));
            bindPost(holder.itemView, post, gameTitle);
            holder.itemView.setOnClickListener(v -> listener.onPostClick(post));
            return;
        }
        ViewGroup adView = (ViewGroup) holder.itemView;
        // Ad rows are rebuilt on every bind, because a recycled row still holds the previous ad's
        // views.
        adView.removeAllViews();
        TextView headline = new TextView(context);
        adView.addView(headline);
        if (ad < gmsNativeAds.size()) {
            UnifiedNativeAd nativeAd = gmsNativeAds.get(ad);
            headline.setText(nativeAd.getHeadline());
            ((UnifiedNativeAdView) adView).setHeadlineView(headline);
            ((UnifiedNativeAdView) adView).setNativeAd(nativeAd);
        } else {
            // Facebook ads are numbered after all Google ads: ad 2 with one Google ad is Facebook
            // ad 1.
            NativeAd nativeAd = nativeAds.get(ad - gmsNativeAds.size());
            MediaView mediaView = new MediaView(context);
            adView.addView(mediaView);
            headline.setText(nativeAd.getAdHeadline());
            // Makes the whole row, including its media view, respond to the Facebook ad.
            nativeAd.registerViewForInteraction(adView, mediaView);
        }
    }
}
