/*
 * Feeds a RecyclerView grid of news images and opens a photo viewer fragment when one is tapped.
 * When a header view is given, adapter positions 0 and 1 hold the header and footer views and the
 * images start at position 2, so each image position is shifted back by two when bound. Images
 * load through the shared Picasso instance. setDataSource swaps the list and the Team or Match
 * that goes into the viewer arguments and the analytics event, then redraws the whole grid.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltara.fba.footaddict.model.ListEntry;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Selectable;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.ui.fragments.PhotoViewerFragment;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

/**
 * Adapter for the news images grid, with an optional header and footer,
 * opening the photo viewer when an image is clicked
 */
public class NewsImagesAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;
    private int itemLayoutId;
    /**
     * Replaced by the constructor argument, so the adapter holds the caller's list reference
     * rather than this empty one.
     */
    private ArrayList<ListEntry> newsImages = new ArrayList<ListEntry>();
    private View headerView;
    private View footerView;
    /**
     * Team or Match the images belong to; it stays null until setDataSource gets a non-null value,
     * and only those two types change what the viewer receives.
     */
    private Selectable dataSource;

    /**
     * Pass InflateLayout id
     *
     * @param itemLayoutId
     */
    public NewsImagesAdapter(Activity activity, int itemLayoutId, ArrayList<ListEntry> newsImages, View headerView, View footerView) {
        this.itemLayoutId = itemLayoutId;
        this.inflater = activity.getLayoutInflater();
        this.context = activity;
        this.headerView = headerView;
        this.footerView = footerView;
        this.newsImages = newsImages;
    }

    /**
     * Replaces the image list and redraws; a null dataSource keeps the current one instead of
     * clearing it. The list must be non-null because its size is logged.
     */
    public void setDataSource(ArrayList<ListEntry> newsImages, Selectable dataSource) {
        this.newsImages = newsImages;
        Log.v("FA", "changeDataSource, newsImages" + this.newsImages.size());
        if (dataSource != null) {
            this.dataSource = dataSource;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A header adds two rows (header and footer) before the images.
        if (headerView == null) {
            return newsImages.size();
        }
        else {
            // With a header and 3 images this returns 5: header at 0, footer at 1, images at 2 to
            // 4.
            return newsImages.size() + 2;
        }
    }

    /**
     * position * 2 maps 0 to 0 and 1 to 2; every other position, and every position when there is
     * no header, is an image row of type 1.
     */
    @Override
    public int getItemViewType(int position) {
        //the first two positions are used for the header (type 0) and footer (type 2)
        return headerView != null && (position == 0 || position == 1) ? position * 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Types 0 and 2 wrap the ready-made header and footer views; any other type inflates a new
        // item layout without attaching it to parent, since RecyclerView attaches it itself.
        switch (viewType) {
        case 0:
            holder = new HeaderViewHolder(headerView);
            break;
        case 2:
            holder = new HeaderViewHolder(footerView);
            break;
        case 1:
        default:
            holder = new ImageViewHolder(inflater.inflate(itemLayoutId, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderParam, int position) {
        //to skip header
        if(headerView != null) {
            // Turns the adapter position into a list index. With a header, position 3 reads
            // newsImages index 1.
            position -= 2;
        }
        // Header and footer holders fail this check, so their shifted positions of -2 and -1 are
        // never used as list indexes.
        if (holderParam instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) holderParam;
            // Copied into a final local because the anonymous listener can only capture final
            // values; a new listener is set on every bind, so it always holds the current index.
            final int index = position;
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoViewerFragment photoViewer = new PhotoViewerFragment();
                    Bundle data = new Bundle();
                    // The whole list and the tapped index are passed as arguments, not only the
                    // tapped image.
                    data.putSerializable("newsImages", newsImages);
                    data.putInt("position", index);

                    if(dataSource != null) {
                        // A Team is stored under "ligue" and a Match under "club"; any other
                        // Selectable, or none, adds no key and sends no analytics event.
                        if(dataSource instanceof Team) {
                            Team team = (Team)dataSource;
                            data.putSerializable("ligue", team );
                            EventTracker.trackGaEvent((Activity)context, "Vue - Diaporama images", team.getName(), "Affichage");
                        } else if(dataSource instanceof Match) {
                            Match match = (Match)dataSource;
                            data.putSerializable("club", match );
                            EventTracker.trackGaEvent((Activity)context, "Vue - Diaporama images", match.getName(), "Affichage");
                        }
                    }
                    photoViewer.setArguments(data);
                    // context must be an AppCompatActivity, since it is cast to it.
                    FragmentTransaction ft = ((AppCompatActivity) context).getFragmentManager().beginTransaction();

                    ft.setCustomAnimations(R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom);

                    // The viewer is added on top of fragmentContainer instead of replacing it, and
                    // the back stack entry lets Back remove it.
                    ft.add(R.id.fragmentContainer, photoViewer).addToBackStack(null).commit();
                }
            });

            // Uses the shifted position; the light grey colour shows until the image arrives.
            PicassoProvider
                    .getPicasso(context)
                    .load(newsImages.get(position).getName())
                    .placeholder(R.color.grey_light)
                    .into(holder.image);
        }
    }

    /**
     * Wraps the header or footer view unchanged; nothing is bound to it.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Looks up the imageNews view once per inflated item, so binding does not search the layout
     * again.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageNews);
        }
    }

}
