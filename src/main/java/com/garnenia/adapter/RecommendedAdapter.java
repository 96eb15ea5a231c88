/*
 * Turns a list of string-keyed maps into a mixed feed with four row layouts: a single thumbnail,
 * three thumbnails, a full-width video picture, and a single thumbnail with a play icon.
 * getItemViewType picks the layout from each map's tag and smode values. getView uses that type
 * twice: to choose which layout to inflate, and to choose which holder to read back from a
 * recycled row. Each holder is stored under its own resource-id tag key, so a row built for one
 * type is only read with that type's holder. Images are fetched with Glide from the imgUrl,
 * imgUrl2 and imgUrl3 paths joined to a fixed site prefix, and the text fields come from title,
 * type, date and hits.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendedAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater;

	public RecommendedAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);

	}

	/**
	 * Maps each row to a layout index. Tag "0" gives 0, tag "1" gives 1, and tag "2" gives 2
	 * unless smode is also "2", in which case it gives 3. Any other tag string is parsed as it
	 * stands. ListView uses this value to pick the recycle pool for convertView, so it must lie
	 * between 0 and getViewTypeCount()-1. Every map needs non-null tag and smode values.
	 */
	@Override
	public int getItemViewType(int position) {

		// tag 2 with smode 2 is shown as a single image with a play icon
		if ((list.get(position).get("tag").toString()).equals("2")) {
			if ((list.get(position).get("smode").toString()).equals("2")) {
				return 3;
			} else {
				// Here tag is "2" and smode is not, so the value is 2 and the row takes the
				// full-width video layout.
				return Integer.valueOf(list.get(position).get("tag").toString());
			}
		} else {
			return Integer.valueOf(list.get(position).get("tag").toString());
		}
	}

	/**
	 * Four layouts, matching cases 0 to 3 in both of getView's switches. ListView keeps a scrap
	 * pool per type and hands back a convertView only from the pool of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		return list.size() <= 0 ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// The type is computed once and steers both the inflate branch and the recycle branch, so
		// the two switches have to cover the same cases.
		int type = getItemViewType(position);
		int width = ScreenUtils.getScreenWidth(context);

		if (convertView == null) {
			switch (type) {

			// A plain single-thumbnail row in listitem_recommended. Type 3 uses the same layout
			// and differs only in showing the play icon.
			case 0: {
				ViewHolderOneImage holderOneImage = new ViewHolderOneImage();
				convertView = inflater.inflate(R.layout.listitem_recommended,
						null);
				holderOneImage.img = (ImageView) convertView
						.findViewById(R.id.img_recommended);
				holderOneImage.txt_title = (TextView) convertView
						.findViewById(R.id.txt_recommended_title);
				holderOneImage.txt_type = (TextView) convertView
						.findViewById(R.id.txt_recommended_type);
				holderOneImage.txt_hits = (TextView) convertView
						.findViewById(R.id.txt_recommended_hits);
				holderOneImage.txt_date = (TextView) convertView
						.findViewById(R.id.txt_recommended_date);
				holderOneImage.img_play = (ImageView) convertView
						.findViewById(R.id.img_play);
				ViewGroup.LayoutParams lp = holderOneImage.img.getLayoutParams();
				// The box is sized from the screen width: at 1080 px it is 1080/4+50 = 320 wide
				// and (1080+200)/6 = 213 high with integer division, and the override below
				// decodes the image at that same size.
				lp.width = width / 4 + 50;
				lp.height = (width + 200) / 6;
				holderOneImage.img.setLayoutParams(lp);

				// Each map must hold imgUrl, title, date, type and hits with non-null values,
				// because each is read with toString.
				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.placeholder(R.drawable.default_pic_32)
						.override(width / 4 + 50,
								(width + 200) / 6)
						.into(holderOneImage.img);

				holderOneImage.txt_title.setText(list.get(position)
						.get("title").toString());

				holderOneImage.txt_date.setText(list.get(position).get("date")
						.toString());

				holderOneImage.txt_type.setText(list.get(position).get("type")
						.toString());
				holderOneImage.txt_hits.setText(list.get(position).get("hits")
						.toString() + "人看过");

				// 设置播放画面不可见

				holderOneImage.img_play.setVisibility(View.GONE);
				// The holder is stored under the type-0 key. The recycle branch reads it back with
				// the same key and never touches img_play, so the icon stays GONE on reused type-0
				// rows.
				convertView.setTag(R.id.viewHolderOneImage, holderOneImage);
				break;
			}

			case 1: {
				// Three equal thumbnails share the row beneath the title.
				ViewHolderThreeImage holderThreeImage = new ViewHolderThreeImage();
				convertView = inflater.inflate(
						R.layout.listitem_recommendedthree, null);
				holderThreeImage.txt_title = (TextView) convertView
						.findViewById(R.id.txt_recommended_title);
				holderThreeImage.img = (ImageView) convertView
						.findViewById(R.id.img_recommended);
				holderThreeImage.img1 = (ImageView) convertView
						.findViewById(R.id.img_recommended1);
				holderThreeImage.img2 = (ImageView) convertView
						.findViewById(R.id.img_recommended2);
				holderThreeImage.txt_type = (TextView) convertView
						.findViewById(R.id.txt_recommended_type);
				holderThreeImage.txt_date = (TextView) convertView
						.findViewById(R.id.txt_recommended_date);
				holderThreeImage.txt_hits = (TextView) convertView
						.findViewById(R.id.txt_recommended_hits);

				ViewGroup.LayoutParams lp_ivThreePic = holderThreeImage.img
						.getLayoutParams();
				// Each of the three images takes a third of the screen width at a 3:2 ratio: on a
				// 1080 px screen that is 360 wide and 1080*2/9 = 240 high.
				lp_ivThreePic.width = width / 3;
				lp_ivThreePic.height = width * 2 / 9;
				holderThreeImage.img.setLayoutParams(lp_ivThreePic);
				ViewGroup.LayoutParams lp_ivThreePic1 = holderThreeImage.img1
						.getLayoutParams();
				lp_ivThreePic1.width = width / 3;
				lp_ivThreePic1.height = width * 2 / 9;
				holderThreeImage.img1.setLayoutParams(lp_ivThreePic1);
				ViewGroup.LayoutParams lp_ivThreePic2 = holderThreeImage.img2
						.getLayoutParams();
				lp_ivThreePic2.width = width / 3;
				lp_ivThreePic2.height = width * 2 / 9;
				holderThreeImage.img2.setLayoutParams(lp_ivThreePic2);

				holderThreeImage.txt_title.setText(list.get(position)
						.get("title").toString());

				// The three images load from imgUrl, imgUrl2 and imgUrl3, in that order, into img,
				// img1 and img2. No override is given, so Glide sizes each image from its laid-out
				// view.
				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic)
					.into(holderThreeImage.img);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl2").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic)
					.into(holderThreeImage.img1);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl3").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic)
					.into(holderThreeImage.img2);

				holderThreeImage.txt_type.setText(list.get(position)
						.get("type").toString());
				holderThreeImage.txt_date.setText(list.get(position)
						.get("date").toString());
				holderThreeImage.txt_hits.setText(list.get(position)
						.get("hits").toString() + "人看过");

				convertView.setTag(R.id.viewHolderThreeImage, holderThreeImage);
				break;
			}

			// The video row shows one picture across the whole screen width.
			case 2: {
				ViewHolderVideo holderVideo = new ViewHolderVideo();
				convertView = inflater.inflate(R.layout.listitem_video, null);
				holderVideo.img = (ImageView) convertView
						.findViewById(R.id.img_video);
				holderVideo.txt_type = (TextView) convertView
						.findViewById(R.id.txt_type);
				holderVideo.txt_title = (TextView) convertView
						.findViewById(R.id.txt_title);
				holderVideo.txt_duration = (TextView) convertView
						.findViewById(R.id.txt_duration);
				holderVideo.txt_date = (TextView) convertView
						.findViewById(R.id.txt_time);
				holderVideo.txt_hits = (TextView) convertView
						.findViewById(R.id.txt_hits);
				ViewGroup.LayoutParams lp_ivVideo = holderVideo.img
						.getLayoutParams();
				// Full width at a 3:2 ratio, for example 1080 by 720 on a 1080 px screen.
				lp_ivVideo.width = width;
				lp_ivVideo.height = width * 2 / 3;
				holderVideo.img.setLayoutParams(lp_ivVideo);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic)
					.into(holderVideo.img);

				holderVideo.txt_type.setText(list.get(position).get("type")
						.toString());
				holderVideo.txt_title.setText(list.get(position).get("title")
						.toString());
				holderVideo.txt_date.setText(list.get(position).get("date")
						.toString());
				holderVideo.txt_hits.setText(list.get(position).get("hits")
						.toString() + "人看过");
				convertView.setTag(R.id.viewHolderVideo, holderVideo);
				break;
			}

			// This row has the same layout and sizing as type 0 but shows the play icon. It has
			// its own holder class and tag key, so its rows are never read as type 0 rows.
			case 3: {
				ViewHolderOneImageVideo holderOneImageVideo = new ViewHolderOneImageVideo();
				convertView = inflater.inflate(R.layout.listitem_recommended,
						null);
				holderOneImageVideo.img = (ImageView) convertView
						.findViewById(R.id.img_recommended);
				holderOneImageVideo.txt_title = (TextView) convertView
						.findViewById(R.id.txt_recommended_title);
				holderOneImageVideo.txt_type = (TextView) convertView
						.findViewById(R.id.txt_recommended_type);
				holderOneImageVideo.txt_hits = (TextView) convertView
						.findViewById(R.id.txt_recommended_hits);
				holderOneImageVideo.txt_date = (TextView) convertView
						.findViewById(R.id.txt_recommended_date);
				holderOneImageVideo.img_play = (ImageView) convertView
						.findViewById(R.id.img_play);
				ViewGroup.LayoutParams lp = holderOneImageVideo.img
						.getLayoutParams();
				lp.width = width / 4 + 50;
				lp.height = (width + 200) / 6;
				holderOneImageVideo.img.setLayoutParams(lp);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width / 4 + 50,(width + 200) / 6)
					.into(holderOneImageVideo.img);

				holderOneImageVideo.txt_title.setText(list.get(position)
						.get("title").toString());
				holderOneImageVideo.txt_date.setText(list.get(position)
						.get("date").toString());
				holderOneImageVideo.txt_type.setText(list.get(position)
						.get("type").toString());
				holderOneImageVideo.txt_hits.setText(list.get(position)
						.get("hits").toString() + "人看过");
				// VISIBLE is set only here, when the row is created. Recycled type-3 rows always
				// come from this branch, so the recycle branch does not need to set the icon
				// again.
				holderOneImageVideo.img_play.setVisibility(View.VISIBLE);
				convertView.setTag(R.id.viewHolderOneImageVideo,
						holderOneImageVideo);
				break;
			}
			}
		} else {
			// For a recycled row, the holder is fetched with the same key the creation branch
			// used. Sizes, images and texts are then rebound for the new position, because the
			// view still shows the previous item.
			switch (type) {
			case 0:
				ViewHolderOneImage ho = (ViewHolderOneImage) convertView
						.getTag(R.id.viewHolderOneImage);
				// The size is recomputed from the current screen width on every bind, using the
				// same formula as at creation.
				ViewGroup.LayoutParams lp = ho.img.getLayoutParams();
				lp.width = width / 4 + 50;
				lp.height = (width + 200) / 6;
				ho.img.setLayoutParams(lp);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width / 4 + 50,(width + 200) / 6)
					.into(ho.img);

				ho.txt_title.setText(list.get(position).get("title").toString());
				ho.txt_date.setText(list.get(position).get("date").toString());
				ho.txt_type.setText(list.get(position).get("type").toString());
				ho.txt_hits.setText(list.get(position).get("hits").toString()
						+ "人看过");

				break;
			case 1:
				ViewHolderThreeImage ht = (ViewHolderThreeImage) convertView
						.getTag(R.id.viewHolderThreeImage);

				ViewGroup.LayoutParams lp_ivThreePic = ht.img.getLayoutParams();
				lp_ivThreePic.width = width / 3;
				lp_ivThreePic.height = width * 2 / 9;
				ht.img.setLayoutParams(lp_ivThreePic);
				ViewGroup.LayoutParams lp_ivThreePic1 = ht.img1
						.getLayoutParams();
				lp_ivThreePic1.width = width / 3;
				lp_ivThreePic1.height = width * 2 / 9;
				ht.img1.setLayoutParams(lp_ivThreePic1);
				ViewGroup.LayoutParams lp_ivThreePic2 = ht.img2
						.getLayoutParams();
				lp_ivThreePic2.width = width / 3;
				lp_ivThreePic2.height = width * 2 / 9;
				ht.img2.setLayoutParams(lp_ivThreePic2);
				ht.txt_title.setText(list.get(position).get("title").toString());

				// These loads replace the images left from the previous item, because Glide clears
				// a view's earlier request when a new one targets the same view.
				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.into(ht.img);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl2").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.into(ht.img1);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl3").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.into(ht.img2);


				ht.txt_type.setText(list.get(position).get("type").toString());
				ht.txt_date.setText(list.get(position).get("date").toString());
				ht.txt_hits.setText(list.get(position).get("hits").toString()
						+ "人看过");
				break;

			case 2:
				ViewHolderVideo hv = (ViewHolderVideo) convertView
						.getTag(R.id.viewHolderVideo);
				ViewGroup.LayoutParams lp_ivVidePic = hv.img.getLayoutParams();
				lp_ivVidePic.width = width;
				lp_ivVidePic.height = width * 2 / 3;
				hv.img.setLayoutParams(lp_ivVidePic);

				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic)
					.into(hv.img);

				hv.txt_type.setText(list.get(position).get("type").toString());
				hv.txt_title.setText(list.get(position).get("title").toString());
				hv.txt_date.setText(list.get(position).get("date").toString());
				hv.txt_hits.setText(list.get(position).get("hits").toString()
						+ "人看过");
				break;

			case 3:
				ViewHolderOneImageVideo hiv = (ViewHolderOneImageVideo) convertView
						.getTag(R.id.viewHolderOneImageVideo);
				ViewGroup.LayoutParams lld = hiv.img.getLayoutParams();
				lld.width = width / 4 + 50;
				lld.height = (width + 200) / 6;
				hiv.img.setLayoutParams(lld);
				Glide.with(context).load("http://www.newsportal.example/" + list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width / 4 + 50,(width + 200) / 6)
					.into(hiv.img);

				hiv.txt_title.setText(list.get(position).get("title")
						.toString());
				hiv.txt_date.setText(list.get(position).get("date").toString());
				hiv.txt_type.setText(list.get(position).get("type").toString());
				hiv.txt_hits.setText(list.get(position).get("hits").toString()
						+ "人看过");
				break;
			}
		}
		return convertView;
	}

	/**
	 * Child views of a single-thumbnail row, kept under the tag key viewHolderOneImage.
	 */
	class ViewHolderOneImage {

		private ImageView img, img_play;
		private TextView txt_title, txt_type, txt_hits, txt_date;

	}

	/**
	 * Child views of the three-image row; img, img1 and img2 are filled from imgUrl, imgUrl2 and
	 * imgUrl3.
	 */
	class ViewHolderThreeImage {

		private ImageView img, img1, img2;
		private TextView txt_title, txt_type, txt_hits, txt_date;

	}

	/**
	 * Child views of the full-width video row, kept under the tag key viewHolderVideo.
	 */
	class ViewHolderVideo {
		private ImageView img;
		private TextView txt_title, txt_type, txt_hits, txt_date, txt_duration;
	}

	/**
	 * Has the same fields as ViewHolderOneImage, but as a separate class stored under its own key,
	 * so type-3 rows are cast and read only through this holder.
	 */
	class ViewHolderOneImageVideo {
		private ImageView img, img_play;
		private TextView txt_title, txt_type, txt_hits, txt_date;

	}
}
