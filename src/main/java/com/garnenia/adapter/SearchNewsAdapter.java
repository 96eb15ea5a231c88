/*
 * Binds search results to list rows in three layouts, picked per row by the numeric "tag" value in
 * that row's map: 0 for one thumbnail, 1 for three thumbnails with a hit count, 2 for a wide video
 * cover. getItemViewType and getViewTypeCount tell the ListView which layout each position needs,
 * so the ListView only hands getView a recycled row of the same type. getView then builds or
 * reuses the matching holder, sizes the images from the screen width and fills text and images
 * from the map. All rows share the map list passed to the constructor, and the adapter reads it
 * without changing it.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public class SearchNewsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each row is a map with string keys; all rows read "tag", "title", "date", "type" and
	 * "imgUrl", and tags 1 and 2 also read "hits", with tag 1 adding "imgUrl2" and "imgUrl3".
	 * Every value is shown through toString, so a missing key gives null and throws
	 * NullPointerException.
	 */
	private List<HashMap<String, Object>> list;
	/**
	 * Created once from the constructor's context and reused to inflate every row.
	 */
	private LayoutInflater inflater;

	public SearchNewsAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// The tag is stored as any object and parsed from its text, so "1" gives 1; text that is
		// not an integer throws NumberFormatException.
		return Integer.valueOf(list.get(position).get("tag").toString());
	}

	@Override
	public int getViewTypeCount() {
		// The ListView requires every value from getItemViewType to lie from 0 to this count minus
		// one, so tags must stay within 0, 1 and 2.
		return 3;
	}

	@Override
	public int getCount() {
		if (list.size() <= 0) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids do not follow an item when the list is reordered.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderOneImage newsViewHolderOneImage = null;
		ViewHolderThreeImage newsViewHolderThreeImage = null;
		ViewHolderVideo viewHolderVideo = null;
		// Parsed the same way as in getItemViewType, so the branch chosen here always matches the
		// view type the ListView used to pick convertView.
		int tag = Integer
				.valueOf(list.get(position).get("tag").toString());
		// Every image size below is derived from this screen width, read afresh on each call.
		int width = ScreenUtils.getScreenWidth(context);
		// A null convertView means a new row: inflate the layout for the tag, look up its views
		// once into a holder and store the holder on the view. Otherwise the holder is read back
		// from the recycled view.
		if (convertView == null) {
			// tag: 0 = one image, 1 = three images, 2 = video
			switch (tag) {
			case 0: {
				newsViewHolderOneImage = new ViewHolderOneImage();
				convertView = inflater.inflate(R.layout.listitem_recommended,
						null);
				newsViewHolderOneImage.img = (ImageView) convertView
						.findViewById(R.id.img_recommended);
				newsViewHolderOneImage.txt_title = (TextView) convertView
						.findViewById(R.id.txt_recommended_title);
				newsViewHolderOneImage.txt_type = (TextView) convertView
						.findViewById(R.id.txt_recommended_type);
				newsViewHolderOneImage.txt_date = (TextView) convertView
						.findViewById(R.id.txt_recommended_date);
				ViewGroup.LayoutParams para = newsViewHolderOneImage.img
						.getLayoutParams();
				// Example with a width of 1080: 1080 / 4 + 50 = 320 wide and (1080 + 200) / 6 =
				// 213 high, since integer division drops the fraction.
				para.width = width / 4 + 50;
				para.height = (width + 200) / 6;
				newsViewHolderOneImage.img.setLayoutParams(para);
				// The path in "imgUrl" is appended to a fixed base address. The decode size is
				// overridden to the same 320 by 213 style size as the view, so the disk cache
				// (RESOURCE) keeps the scaled image rather than the original. The placeholder
				// shows until loading ends.
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.override(width / 4 + 50, (width + 200) / 6)
						.into(newsViewHolderOneImage.img);
				newsViewHolderOneImage.txt_title.setText(list.get(position).get("title").toString());
				newsViewHolderOneImage.txt_date.setText(list.get(position).get("date").toString());
				newsViewHolderOneImage.txt_type.setText(list.get(position).get("type").toString());
				// Each row type stores its holder under its own resource id key, and the recycled
				// branch reads it back with the same key.
				convertView.setTag(R.id.viewHolderOneImage,
						newsViewHolderOneImage);
			}
				break;
			case 1: {
				newsViewHolderThreeImage = new ViewHolderThreeImage();
				convertView = inflater.inflate(
						R.layout.listitem_recommendedthree, null);
				newsViewHolderThreeImage.txt_title = (TextView) convertView
						.findViewById(R.id.txt_recommended_title);
				newsViewHolderThreeImage.img = (ImageView) convertView
						.findViewById(R.id.img_recommended);
				newsViewHolderThreeImage.img1 = (ImageView) convertView
						.findViewById(R.id.img_recommended1);
				newsViewHolderThreeImage.img2 = (ImageView) convertView
						.findViewById(R.id.img_recommended2);
				newsViewHolderThreeImage.txt_type = (TextView) convertView
						.findViewById(R.id.txt_recommended_type);
				newsViewHolderThreeImage.txt_date = (TextView) convertView
						.findViewById(R.id.txt_recommended_date);
				newsViewHolderThreeImage.txt_hits = (TextView) convertView
						.findViewById(R.id.txt_recommended_hits);
				ViewGroup.LayoutParams para = newsViewHolderThreeImage.img
						.getLayoutParams();
				// Each of the three thumbnails takes a third of the width at a 3:2 ratio, e.g.
				// 1080 gives 360 wide and 2160 / 9 = 240 high.
				para.width = width / 3;
				para.height = width * 2 / 9;
				newsViewHolderThreeImage.img.setLayoutParams(para);
				para = newsViewHolderThreeImage.img1.getLayoutParams();
				para.width = width / 3;
				para.height = width * 2 / 9;
				newsViewHolderThreeImage.img1.setLayoutParams(para);
				para = newsViewHolderThreeImage.img2.getLayoutParams();
				para.width = width / 3;
				para.height = width * 2 / 9;
				newsViewHolderThreeImage.img2.setLayoutParams(para);

				newsViewHolderThreeImage.txt_title.setText(list.get(position)
						.get("title").toString());
				// "imgUrl", "imgUrl2" and "imgUrl3" go to img, img1 and img2 in that order. There
				// is no size override here, so Glide sizes each load to its view.
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic)
						.into(newsViewHolderThreeImage.img);
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl2").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic)
						.into(newsViewHolderThreeImage.img1);
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl3").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic)
						.into(newsViewHolderThreeImage.img2);
				newsViewHolderThreeImage.txt_type.setText(list.get(position).get("type").toString());
				newsViewHolderThreeImage.txt_date.setText(list.get(position).get("date").toString());
				// The hit count is shown with a fixed suffix appended to it.
				newsViewHolderThreeImage.txt_hits.setText(list.get(position).get("hits")
								.toString() + "人看过");
				convertView.setTag(R.id.viewHolderThreeImage,
						newsViewHolderThreeImage);

			}
				break;
			case 2: {
				viewHolderVideo = new ViewHolderVideo();
				convertView = inflater.inflate(R.layout.listitem_video, null);
				viewHolderVideo.img = (ImageView) convertView
						.findViewById(R.id.img_video);
				viewHolderVideo.txt_type = (TextView) convertView
						.findViewById(R.id.txt_type);
				viewHolderVideo.txt_title = (TextView) convertView
						.findViewById(R.id.txt_title);
				viewHolderVideo.txt_duration = (TextView) convertView
						.findViewById(R.id.txt_duration);
				viewHolderVideo.txt_date = (TextView) convertView
						.findViewById(R.id.txt_time);
				viewHolderVideo.txt_hits = (TextView) convertView
						.findViewById(R.id.txt_hits);
				ViewGroup.LayoutParams para = viewHolderVideo.img.getLayoutParams();
				para.width = width;
				// The video cover spans the full width at 3:2, e.g. 1080 gives 1080 by 720.
				para.height = width * 2 / 3;
				viewHolderVideo.img.setLayoutParams(para);

				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic)
						.into(viewHolderVideo.img);
				viewHolderVideo.txt_type.setText(list.get(position).get("type").toString());
				viewHolderVideo.txt_title.setText(list.get(position).get("title").toString());
				viewHolderVideo.txt_date.setText(list.get(position).get("date").toString());
				viewHolderVideo.txt_hits.setText(list.get(position).get("hits")
								.toString() + "人看过");
				convertView.setTag(R.id.viewHolderVideo, viewHolderVideo);
			}
				break;
			}
		} else {
			// A recycled view still shows another row's data, so every branch reapplies the image
			// sizes and rebinds every field.
			switch (tag) {
			case 0: {
				newsViewHolderOneImage = (ViewHolderOneImage) convertView
						.getTag(R.id.viewHolderOneImage);
				ViewGroup.LayoutParams para = newsViewHolderOneImage.img
						.getLayoutParams();
				para.width = width / 4 + 50;
				para.height = (width + 200) / 6;
				newsViewHolderOneImage.img.setLayoutParams(para);
				// Calling into on a reused ImageView makes Glide cancel that view's earlier
				// request, so a slow earlier load cannot overwrite this row's image.
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.override(width / 4 + 50, (width + 200) / 6)
						.into(newsViewHolderOneImage.img);
				newsViewHolderOneImage.txt_title.setText(list.get(position)
						.get("title").toString());
				newsViewHolderOneImage.txt_date.setText(list.get(position)
						.get("date").toString());
				newsViewHolderOneImage.txt_type.setText(list.get(position)
						.get("type").toString());

			}
				break;
			case 1: {
				newsViewHolderThreeImage = (ViewHolderThreeImage) convertView
						.getTag(R.id.viewHolderThreeImage);
				ViewGroup.LayoutParams para = newsViewHolderThreeImage.img
						.getLayoutParams();
				para.width = width / 3;
				para.height = width * 2 / 9;
				newsViewHolderThreeImage.img.setLayoutParams(para);
				para = newsViewHolderThreeImage.img1.getLayoutParams();
				para.width = width / 3;
				para.height = width * 2 / 9;
				newsViewHolderThreeImage.img1.setLayoutParams(para);
				para = newsViewHolderThreeImage.img2.getLayoutParams();
				para.width = width / 3;
				para.height = width * 2 / 9;
				newsViewHolderThreeImage.img2.setLayoutParams(para);
				newsViewHolderThreeImage.txt_title.setText(list.get(position)
						.get("title").toString());
				// The same three keys and target views are used as when the row was first built.
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.into(newsViewHolderThreeImage.img);
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl2").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.into(newsViewHolderThreeImage.img1);
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl3").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.into(newsViewHolderThreeImage.img2);
				newsViewHolderThreeImage.txt_type.setText(list.get(position)
						.get("type").toString());
				newsViewHolderThreeImage.txt_date.setText(list.get(position)
						.get("date").toString());
				newsViewHolderThreeImage.txt_hits.setText(list.get(position)
						.get("hits").toString() + "人看过");

			}
				break;
			case 2: {
				viewHolderVideo = (ViewHolderVideo) convertView
						.getTag(R.id.viewHolderVideo);
				ViewGroup.LayoutParams para = viewHolderVideo.img.getLayoutParams();
				para.width = width;
				para.height = width * 2 / 3;
				viewHolderVideo.img.setLayoutParams(para);
				Glide.with(context)
						.load("http://www.sample-news.example/"
								+ list.get(position).get("imgUrl").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic)
						.into(viewHolderVideo.img);
				viewHolderVideo.txt_type.setText(list.get(position).get("type")
						.toString());
				viewHolderVideo.txt_title.setText(list.get(position)
						.get("title").toString());
				viewHolderVideo.txt_date.setText(list.get(position).get("date")
						.toString());
				viewHolderVideo.txt_hits.setText(list.get(position).get("hits")
						.toString() + "人看过");
			}
				break;
			}
		}
		// Returned to the ListView, which attaches it. That is why the layouts are inflated with a
		// null root.
		return convertView;
	}

	/**
	 * A holder keeps the view lookups of one inflated row, so findViewById runs only once per
	 * inflated view.
	 */
	class ViewHolderOneImage {
		private ImageView img;
		private TextView txt_type;
		private TextView txt_title;
		private TextView txt_date;
		private TextView txt_comment;
	}

	class ViewHolderThreeImage {
		private TextView txt_title;
		private TextView txt_type;
		private TextView txt_date;
		private TextView txt_hits;
		private ImageView img;
		private ImageView img1;
		private ImageView img2;
	}

	class ViewHolderVideo {
		private ImageView img;
		private TextView txt_type;
		private TextView txt_title;
		private TextView txt_duration;
		private TextView txt_date;
		private TextView txt_hits;
	}
}
