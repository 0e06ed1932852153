package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.util.AppUtils;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The saved favorite articles, one row each with title and date, under sticky headers that name
 * the article's category. A direct child of the row carries the readArticle click.
 */
public class NewsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Activity activity;
	private int layoutResId;
	private ArrayList<MatchData> news;

	public NewsAdapter(Activity activity, int layoutResId, ArrayList<MatchData> news) {
		this.activity = activity;
		this.layoutResId = layoutResId;
		this.news = news;
	}

	public void setNews(ArrayList<MatchData> news) {
		this.news = news;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layoutResId, parent, false);
		MatchData favorite = news.get(position);

		((TextView) row.findViewById(R.id.titleNew)).setText(favorite.getTitle());
		// The publication date; formatRelativeDate gives null for a missing or malformed one.
		((TextView) row.findViewById(R.id.tvTime)).setText(favorite.getPublishedAt() != null ? AppUtils.formatRelativeDate(favorite.getPublishedAt(), null) : null);
		return row;
	}

	/**
	 * Consecutive rows of one category share a header.
	 */
	@Override
	public long getHeaderId(int position) {
		String category = news.get(position).getCategory();
		return category != null ? category.hashCode() : 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header = (TextView) (convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.row_new_header, parent, false));
		header.setText(news.get(position).getCategory());
		return header;
	}
}
