package com.garnenia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

/**
 * Builds one brand cell from the shared item_hotbrand layout; the variants differ only in cell
 * size, padding, icon size and icon source.
 */
public class HotBrandViews {
	/**
	 * Cell is a square one fifth of the screen, e.g. 1080 px gives 216 x 216, so five cells fill a
	 * row.
	 */
	public static View createImageBrandItem(Context paramContext, String paramString1, String paramString2) {
		int i = ScreenUtils.getScreenWidth(paramContext);
		int j = i / 5;
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(j, j);
		View localView = LayoutInflater.from(paramContext).inflate(R.layout.item_hotbrand, null);
		localView.setLayoutParams(localLayoutParams);
		TextView localTextView = (TextView) localView.findViewById(R.id.txt_hotbrand);
		localTextView.setSingleLine();
		localTextView.setGravity(17);
		localTextView.setText(paramString2);
		localTextView.setTextColor(paramContext.getResources().getColorStateList(R.color.black));
		ImageView localImageView = (ImageView) localView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams localLayoutParams2 = localImageView.getLayoutParams();
		// Icon is a tenth of the screen width, e.g. 1080 px gives 108 px; multiplying before
		// dividing keeps the integer rounding to a single step.
		int k = i * 2 / 20;
		localLayoutParams2.width = k;
		localLayoutParams2.height = k;
		localImageView.setLayoutParams(localLayoutParams2);
		((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(paramContext).load(paramString1).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)).override(k, k)).placeholder(R.drawable.default_pic_1)).centerCrop()).into(localImageView);
		return localView;
	}

	/**
	 * Cell is a fifth of the width wide and a quarter tall (1080 px gives 216 x 270); the extra
	 * height holds the fixed 20 px top and bottom padding.
	 */
	public static View createPaddedBrandItem(Context paramContext, int paramInt, String paramString) {
		int i = ScreenUtils.getScreenWidth(paramContext);
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(i / 5, i / 4);
		View localView = LayoutInflater.from(paramContext).inflate(R.layout.item_hotbrand, null);
		localView.setPadding(0, 20, 0, 20);
		localView.setLayoutParams(localLayoutParams);
		TextView localTextView = (TextView) localView.findViewById(R.id.txt_hotbrand);
		localTextView.setSingleLine();
		localTextView.setGravity(17);
		localTextView.setText(paramString);
		localTextView.setTextColor(paramContext.getResources().getColorStateList(R.color.black));
		ImageView localImageView = (ImageView) localView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams localLayoutParams2 = localImageView.getLayoutParams();
		localLayoutParams2.width = (i * 2 / 20);
		localLayoutParams2.height = (i * 2 / 20);
		localImageView.setLayoutParams(localLayoutParams2);
		localImageView.setImageResource(paramInt);
		return localView;
	}

	/**
	 * Cell is a quarter of the width by a fifth tall, so four cells fill a row; icon is width/14,
	 * e.g. 1080 px gives 77 px.
	 */
	public static View createWideBrandItem(Context paramContext, int paramInt, String paramString) {
		int i = ScreenUtils.getScreenWidth(paramContext);
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(i / 4, i / 5);
		View localView = LayoutInflater.from(paramContext).inflate(R.layout.item_hotbrand, null);
		localView.setLayoutParams(localLayoutParams1);
		TextView localTextView = (TextView) localView.findViewById(R.id.txt_hotbrand);
		localTextView.setSingleLine();
		localTextView.setGravity(17);
		localTextView.setText(paramString);
		localTextView.setTextColor(paramContext.getResources().getColorStateList(R.color.black));
		ImageView localImageView = (ImageView) localView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams localLayoutParams2 = localImageView.getLayoutParams();
		localLayoutParams2.width = (i / 14);
		localLayoutParams2.height = (i / 14);
		localImageView.setLayoutParams(localLayoutParams2);
		localImageView.setImageResource(paramInt);
		return localView;
	}

	/**
	 * Same square cell as createImageBrandItem but with a smaller width/14 icon taken from a local
	 * resource.
	 */
	public static View createCompactBrandItem(Context paramContext, int paramInt, String paramString) {
		int i = ScreenUtils.getScreenWidth(paramContext);
		int j = i / 5;
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(j, j);
		View localView = LayoutInflater.from(paramContext).inflate(R.layout.item_hotbrand, null);
		localView.setLayoutParams(localLayoutParams1);
		TextView localTextView = (TextView) localView.findViewById(R.id.txt_hotbrand);
		localTextView.setSingleLine();
		localTextView.setGravity(17);
		localTextView.setText(paramString);
		localTextView.setTextColor(paramContext.getResources().getColorStateList(R.color.black));
		ImageView localImageView = (ImageView) localView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams localLayoutParams2 = localImageView.getLayoutParams();
		localLayoutParams2.width = (i / 14);
		localLayoutParams2.height = (i / 14);
		localImageView.setLayoutParams(localLayoutParams2);
		localImageView.setImageResource(paramInt);
		return localView;
	}
}
