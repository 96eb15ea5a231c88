/*
 * Feeds a list of News items to a list view in four row layouts, chosen per item by
 * getItemViewType from the item's tag and smode strings. When no view is offered for reuse,
 * getView inflates a layout, creates the matching holder and stores it under a tag key specific to
 * that type. When a view is reused, it reads the holder back under the same key. Both branches
 * size the thumbnails from the screen width, load them with Glide from a fixed host plus the
 * item's thumb paths, and fill the text fields. The binding code therefore appears twice, and both
 * copies must change together.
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
import com.garnenia.model.News;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.views.RadiusImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list with its argument and keeps that list by reference.
	 */
	private List<News> list = new ArrayList<>();
	private LayoutInflater inflater;

	public NewsAdapter(Context context, List<News> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * There are four row kinds, numbered 0 to 3, one for each case in getView's switches. Every
	 * value from getItemViewType must fall in this range.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * A tag of "2" with an smode of "2" gives type 3, the one-image row with a play icon. Every
	 * other case parses the tag itself, so tags "0", "1" and "2" give types 0, 1 and 2. A null tag
	 * throws NullPointerException and a non-numeric tag throws NumberFormatException.
	 */
	@Override
	public int getItemViewType(int position) {
		if (list.get(position).getTag().equals("2")) {
			if (null != list.get(position).getSmode()) {
				if (list.get(position).getSmode().equals("2")) {
					return 3;
				} else {
					return Integer.valueOf(list.get(position).getTag());
				}
			} else {
				return Integer.valueOf(list.get(position).getTag());
			}
		}
		return Integer.valueOf(list.get(position).getTag());
	}

	@Override
	public int getCount() {
		// This returns the list size. A null list throws here.
		if (list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// The view starts as the offered view, so the reuse branch can return it after rebinding.
		View view = convertView;
		// The type is worked out before the null check because it picks both the layout to inflate
		// and the tag key that holds a reused holder.
		int type = getItemViewType(i);
		// Only the holder that matches the type is assigned; the others stay null.
		ViewHolderVideo holder = null;
		ViewHolderThreeImage threeImageHolder = null;
		ViewHolderOneImage oneImageHolder = null;
		ViewHolderOneImageVideo videoHolder = null;
		// The screen width in pixels drives every thumbnail size below and is read again on each
		// call.
		int width = ScreenUtils.getScreenWidth(context);
		if (null == convertView) {
			switch (type) {
			// One-image row on listitem_recommended, with the play icon hidden.
			case 0:
				oneImageHolder = new ViewHolderOneImage();
				view = inflater.inflate(R.layout.listitem_recommended, null);
				oneImageHolder.img = (RadiusImageView) view
						.findViewById(R.id.img_recommended);
				oneImageHolder.txt_title = (TextView) view
						.findViewById(R.id.txt_recommended_title);
				oneImageHolder.txt_type = (TextView) view
						.findViewById(R.id.txt_recommended_type);
				oneImageHolder.txt_hits = (TextView) view
						.findViewById(R.id.txt_recommended_hits);
				oneImageHolder.txt_date = (TextView) view
						.findViewById(R.id.txt_recommended_date);
				oneImageHolder.img_play = (ImageView) view.findViewById(R.id.img_play);
				ViewGroup.LayoutParams layoutParams = oneImageHolder.img
						.getLayoutParams();
				// The image is half the screen less 20, at 1.72:1. A 1080 px screen gives 520 wide
				// and 520 / 1.72 = 302.3, cast down to 302.
				layoutParams.width = width / 2 - 20;
				layoutParams.height = (int) (layoutParams.width / 1.72);
				oneImageHolder.img.setLayoutParams(layoutParams);

				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.into(oneImageHolder.img);
				oneImageHolder.txt_title.setText(list.get(i).getTitle());
				// In this layout txt_date shows the view count, not the date.
				oneImageHolder.txt_date.setText(list.get(i).getHits() + "人看过");
				// The meta texts fall back in order. A non-empty author shows the author and the
				// view count. Otherwise a non-empty type shows the type and the date. Otherwise
				// dk_name and the view count are shown.
				if (null != list.get(i).getAuthor()
						&& ! list.get(i).getAuthor().equals("")) {
					oneImageHolder.txt_type.setText(list.get(i).getAuthor());
					oneImageHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
				} else {
					if (null != list.get(i).getType()
							&& ! list.get(i).getType().equals("")) {
						oneImageHolder.txt_type.setText(list.get(i).getType());
						oneImageHolder.txt_hits.setText(list.get(i).getDate());
					} else {
						oneImageHolder.txt_type.setText(list.get(i).getDk_name());
						oneImageHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
					}
				}
				// img_play is set only when a row is created. Type 0 hides it and type 3 shows it,
				// and a reused view keeps its type, so the visibility stays right without being
				// reset on rebind.
				oneImageHolder.img_play.setVisibility(ImageView.GONE);
				// Each holder class is stored under its own id-keyed tag. The reuse branch must
				// read with the same key, or it gets null.
				view.setTag(R.id.viewHolderOneImage, oneImageHolder);
				break;
			// Three-image row with three equal thumbnails taken from thumb1, thumb2 and thumb3.
			case 1:
				threeImageHolder = new ViewHolderThreeImage();
				view = inflater.inflate(R.layout.listitem_recommendedthree,
						null);
				threeImageHolder.txt_title = (TextView) view
						.findViewById(R.id.txt_recommended_title);
				threeImageHolder.img = (RadiusImageView) view
						.findViewById(R.id.img_recommended);
				threeImageHolder.img1 = (RadiusImageView) view
						.findViewById(R.id.img_recommended1);
				threeImageHolder.img2 = (RadiusImageView) view
						.findViewById(R.id.img_recommended2);
				threeImageHolder.txt_author = (TextView) view.findViewById(R.id.txt_recommended_author);
				threeImageHolder.txt_type = (TextView) view
						.findViewById(R.id.txt_recommended_type);
				threeImageHolder.txt_date = (TextView) view
						.findViewById(R.id.txt_recommended_date);
				threeImageHolder.txt_hits = (TextView) view
						.findViewById(R.id.txt_recommended_hits);
				ViewGroup.LayoutParams layoutParams2 = threeImageHolder.img
						.getLayoutParams();
				// Each image is a third of the screen at 1.17:1. At 1080 px that is 360 wide and
				// 360 / 1.17 = 307.7, cast down to 307.
				layoutParams2.width = width / 3;
				layoutParams2.height = (int) (layoutParams2.width / 1.17);
				threeImageHolder.img.setLayoutParams(layoutParams2);
				ViewGroup.LayoutParams layoutParams1 = threeImageHolder.img1.getLayoutParams();
				layoutParams1.width = width / 3;
				layoutParams1.height = (int) (layoutParams1.width / 1.17);
				threeImageHolder.img1.setLayoutParams(layoutParams1);
				ViewGroup.LayoutParams layoutParams3 = threeImageHolder.img2
						.getLayoutParams();
				layoutParams3.width = width / 3;
				layoutParams3.height = (int) (layoutParams3.width / 1.17);
				threeImageHolder.img2.setLayoutParams(layoutParams3);
				threeImageHolder.txt_title.setText(list.get(i).getTitle());
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_117)
						.into(threeImageHolder.img);
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb2())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_117)
						.into(threeImageHolder.img1);
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb3())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_117)
						.into(threeImageHolder.img2);
				threeImageHolder.txt_author.setText(list.get(i).getAuthor());
				threeImageHolder.txt_type.setText(list.get(i).getType());
				threeImageHolder.txt_date.setText(list.get(i).getDate());
				threeImageHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
				view.setTag(R.id.viewHolderThreeImage, threeImageHolder);
				break;
			// Large video row that uses the full screen width.
			case 2:
				holder = new ViewHolderVideo();
				view = inflater.inflate(R.layout.listitem_video, null);
				holder.img = (RadiusImageView) view.findViewById(R.id.img_video);
				holder.txt_type = (TextView) view.findViewById(R.id.txt_type);
				holder.txt_title = (TextView) view
						.findViewById(R.id.txt_title);
				holder.txt_duration = (TextView) view.findViewById(R.id.txt_duration);
				holder.txt_author = (TextView) view.findViewById(R.id.txt_author);
				holder.txt_date = (TextView) view.findViewById(R.id.txt_time);
				holder.txt_hits = (TextView) view.findViewById(R.id.txt_hits);
				ViewGroup.LayoutParams layoutParams4 = holder.img.getLayoutParams();
				// Full width at 1.72:1. A 1080 px screen gives 1080 / 1.72 = 627.9, cast down to
				// 627.
				layoutParams4.width = width;
				layoutParams4.height = (int) (layoutParams4.width / 1.72);
				holder.img.setLayoutParams(layoutParams4);
				// This first load sets no placeholder, while the reuse branch below uses
				// default_pic_32.
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.into(holder.img);
				holder.txt_author.setText(list.get(i).getAuthor());
				holder.txt_type.setText(list.get(i).getType());
				holder.txt_title.setText(list.get(i).getTitle());
				holder.txt_date.setText(list.get(i).getDate());
				holder.txt_hits.setText(list.get(i).getHits() + "人看过");
				view.setTag(R.id.viewHolderVideo, holder);
				break;
			// Same layout and sizes as case 0, with the play icon shown and a fixed text set:
			// title, date, type and view count.
			case 3:
				videoHolder = new ViewHolderOneImageVideo();
				view = inflater.inflate(R.layout.listitem_recommended, null);
				videoHolder.img = (RadiusImageView) view
						.findViewById(R.id.img_recommended);
				videoHolder.txt_title = (TextView) view
						.findViewById(R.id.txt_recommended_title);
				videoHolder.txt_type = (TextView) view
						.findViewById(R.id.txt_recommended_type);
				videoHolder.txt_hits = (TextView) view
						.findViewById(R.id.txt_recommended_hits);
				videoHolder.txt_date = (TextView) view
						.findViewById(R.id.txt_recommended_date);
				videoHolder.img_play = (ImageView) view.findViewById(R.id.img_play);
				ViewGroup.LayoutParams layoutParams5 = videoHolder.img
						.getLayoutParams();
				layoutParams5.width = width / 2 - 20;
				layoutParams5.height = (int) (layoutParams5.width / 1.72);
				videoHolder.img.setLayoutParams(layoutParams5);

				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.into(videoHolder.img);
				videoHolder.txt_title.setText(list.get(i).getTitle());
				videoHolder.txt_date.setText(list.get(i).getDate());
				videoHolder.txt_type.setText(list.get(i).getType());
				videoHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
				videoHolder.img_play.setVisibility(ImageView.VISIBLE);
				view.setTag(R.id.viewHolderOneImageVideo, videoHolder);
				break;
			// Types outside 0 to 3 create nothing, so view stays as convertView.
			default:
				break;
			}
		} else {
			// Reuse: the holder is fetched under the type's key, then the sizes are applied again
			// and every field is rebound, because the view still shows the previous item.
			switch (type) {
			case 0:
				oneImageHolder = (ViewHolderOneImage) convertView
						.getTag(R.id.viewHolderOneImage);
				// Sizes depend only on the screen width, so setting them again gives the same
				// values as at creation.
				ViewGroup.LayoutParams layoutParams6 = oneImageHolder.img
						.getLayoutParams();
				layoutParams6.width = width / 2 - 20;
				layoutParams6.height = (int) (layoutParams6.width / 1.72);
				oneImageHolder.img.setLayoutParams(layoutParams6);

				// Loading into the same ImageView replaces Glide's pending request for the
				// previous item, so a late image from the old position does not land in this row.
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.into(oneImageHolder.img);
				oneImageHolder.txt_title.setText(list.get(i).getTitle());
				oneImageHolder.txt_date.setText(list.get(i).getHits() + "人看过");
				// Same three-way fallback for author, type and dk_name as in the creation branch.
				if (null != list.get(i).getAuthor()
						&& ! list.get(i).getAuthor().equals("")) {
					oneImageHolder.txt_type.setText(list.get(i).getAuthor());
					oneImageHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
				} else {
					if (null != list.get(i).getType()
							&& ! list.get(i).getType().equals("")) {
						oneImageHolder.txt_type.setText(list.get(i).getType());
						oneImageHolder.txt_hits.setText(list.get(i).getDate());
					} else {
						oneImageHolder.txt_type.setText(list.get(i).getDk_name());
						oneImageHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
					}
				}
				break;
			case 1:
				threeImageHolder = (ViewHolderThreeImage) convertView
						.getTag(R.id.viewHolderThreeImage);
				// Same third-of-screen sizes as at creation, applied to all three images.
				ViewGroup.LayoutParams layoutParams7 = threeImageHolder.img
						.getLayoutParams();
				layoutParams7.width = width / 3;
				layoutParams7.height = (int) (layoutParams7.width / 1.17);
				threeImageHolder.img.setLayoutParams(layoutParams7);
				ViewGroup.LayoutParams layoutParams9 = threeImageHolder.img1
						.getLayoutParams();
				layoutParams9.width = width / 3;
				layoutParams9.height = (int) (layoutParams9.width / 1.17);
				threeImageHolder.img1.setLayoutParams(layoutParams9);
				ViewGroup.LayoutParams layoutParams10 = threeImageHolder.img2
						.getLayoutParams();
				layoutParams10.width = width / 3;
				layoutParams10.height = (int) (layoutParams10.width / 1.17);
				threeImageHolder.img2.setLayoutParams(layoutParams10);
				threeImageHolder.txt_title.setText(list.get(i).getTitle());
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_117)
						.into(threeImageHolder.img);
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb2())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_117)
						.into(threeImageHolder.img1);
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb3())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_117)
						.into(threeImageHolder.img2);
				threeImageHolder.txt_author.setText(list.get(i).getAuthor());
				threeImageHolder.txt_type.setText(list.get(i).getType());
				threeImageHolder.txt_date.setText(list.get(i).getDate());
				threeImageHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
				break;
			case 2:
				holder = (ViewHolderVideo) convertView
						.getTag(R.id.viewHolderVideo);
				ViewGroup.LayoutParams layoutParams8 = holder.img.getLayoutParams();
				layoutParams8.width = width;
				layoutParams8.height = (int) (layoutParams8.width / 1.72);
				holder.img.setLayoutParams(layoutParams8);
				// On reuse, default_pic_32 shows while the image loads.
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.into(holder.img);
				holder.txt_author.setText(list.get(i).getAuthor());
				holder.txt_type.setText(list.get(i).getType());
				holder.txt_title.setText(list.get(i).getTitle());
				holder.txt_date.setText(list.get(i).getDate());
				holder.txt_hits.setText(list.get(i).getHits() + "人看过");
				break;
			case 3:
				videoHolder = (ViewHolderOneImageVideo) convertView
						.getTag(R.id.viewHolderOneImageVideo);
				ViewGroup.LayoutParams layoutParams11 = videoHolder.img
						.getLayoutParams();
				layoutParams11.width = width / 2 - 20;
				layoutParams11.height = (int) (layoutParams11.width / 1.72);
				videoHolder.img.setLayoutParams(layoutParams11);

				// Only this reuse path adds fitCenter; the first load of a type 3 row does not.
				Glide.with(context)
						.load("http://www.rvdaily.example/" + list.get(i).getThumb1())
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.fitCenter()
						.placeholder(R.drawable.default_pic_32)
						.into(videoHolder.img);
				videoHolder.txt_title.setText(list.get(i).getTitle());
				videoHolder.txt_date.setText(list.get(i).getDate());
				videoHolder.txt_type.setText(list.get(i).getType());
				videoHolder.txt_hits.setText(list.get(i).getHits() + "人看过");
				break;
			default:
				break;
			}
		}
		return view;
	}

	/**
	 * Holder for type 2 rows, stored under R.id.viewHolderVideo.
	 */
	class ViewHolderVideo {
		private RadiusImageView img;
		private TextView txt_type;
		private TextView txt_title;
		private TextView txt_author;
		private TextView txt_date;
		private TextView txt_duration;
		private TextView txt_hits;
	}

	/**
	 * Holder for type 1 rows. img, img1 and img2 receive thumb1, thumb2 and thumb3.
	 */
	class ViewHolderThreeImage {
		private RadiusImageView img;
		private RadiusImageView img1;
		private RadiusImageView img2;
		private TextView txt_title;
		private TextView txt_author;
		private TextView txt_type;
		private TextView txt_date;
		private TextView txt_hits;
	}

	/**
	 * Holder for type 0 rows. ViewHolderOneImageVideo has the same fields over the same layout but
	 * is a different class under a different tag key, so a type 0 row is never read with the type
	 * 3 holder.
	 */
	class ViewHolderOneImage {
		private RadiusImageView img;
		private TextView txt_type;
		private TextView txt_title;
		private TextView txt_hits;
		private TextView txt_date;
		private ImageView img_play;
	}

	/**
	 * Holder for type 3 rows, stored under R.id.viewHolderOneImageVideo.
	 */
	class ViewHolderOneImageVideo {
		private RadiusImageView img;
		private TextView txt_type;
		private TextView txt_title;
		private TextView txt_hits;
		private TextView txt_date;
		private ImageView img_play;
	}
}
