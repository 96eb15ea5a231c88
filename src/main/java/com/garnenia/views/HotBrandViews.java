/*
 * Builds fixed-size grid cells for a brand list by inflating one item layout, sizing the cell and
 * its icon from the current screen width, and filling in a centered, single-line black label. The
 * four factories differ only in cell proportions, icon size, padding, and where the icon comes
 * from. The first loads a remote URL through Glide, and the others set a local drawable resource.
 * Each returned view is unattached and carries LinearLayout parameters, so the caller adds it to a
 * LinearLayout.
 */
package com.garnenia.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

public class HotBrandViews {
	public static View createImageBrandItem(Context context, String imageUrl, String name) {
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// Five square cells fit across the screen. For example, a 1080 px width gives 216 px
		// cells.
		int cellSize = screenWidth / 5;
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellSize, cellSize);
		// Inflating with a null parent drops layout attributes on the item's root, so the cell
		// parameters set next are what decide its size.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_hotbrand, null);
		itemView.setLayoutParams(cellParams);
		TextView nameText = (TextView) itemView.findViewById(R.id.txt_hotbrand);
		nameText.setSingleLine();
		nameText.setGravity(Gravity.CENTER);
		nameText.setText(name);
		nameText.setTextColor(context.getResources().getColorStateList(R.color.black));
		ImageView iconImage = (ImageView) itemView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams iconParams = iconImage.getLayoutParams();
		// The icon is one tenth of the screen width, half the cell side. For example, 1080 * 2 /
		// 20 = 108 px. Multiplying before dividing truncates only once.
		int iconSize = screenWidth * 2 / 20;
		iconParams.width = iconSize;
		iconParams.height = iconSize;
		iconImage.setLayoutParams(iconParams);
		// Glide decodes the image at exactly the icon size and caches that sized result on disk,
		// showing the placeholder while the load is in progress.
		Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(iconSize, iconSize).placeholder(R.drawable.default_pic_1).centerCrop().into(iconImage);
		return itemView;
	}

	public static View createPaddedBrandItem(Context context, int iconRes, String name) {
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// This cell is taller than it is wide. A 1080 px screen gives 216 px wide by 270 px high,
		// which leaves room for the vertical padding below.
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 4);
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_hotbrand, null);
		// Padding is in raw pixels, not dp, so it takes a larger share of the cell on low-density
		// screens.
		itemView.setPadding(0, 20, 0, 20);
		itemView.setLayoutParams(cellParams);
		TextView nameText = (TextView) itemView.findViewById(R.id.txt_hotbrand);
		nameText.setSingleLine();
		nameText.setGravity(Gravity.CENTER);
		nameText.setText(name);
		nameText.setTextColor(context.getResources().getColorStateList(R.color.black));
		ImageView iconImage = (ImageView) itemView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams iconParams = iconImage.getLayoutParams();
		iconParams.width = (screenWidth * 2 / 20);
		iconParams.height = (screenWidth * 2 / 20);
		iconImage.setLayoutParams(iconParams);
		iconImage.setImageResource(iconRes);
		return itemView;
	}

	public static View createWideBrandItem(Context context, int iconRes, String name) {
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// This is the reverse of the padded cell, wider than tall. A 1080 px screen gives 270 by
		// 216.
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 5);
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_hotbrand, null);
		itemView.setLayoutParams(cellParams);
		TextView nameText = (TextView) itemView.findViewById(R.id.txt_hotbrand);
		nameText.setSingleLine();
		nameText.setGravity(Gravity.CENTER);
		nameText.setText(name);
		nameText.setTextColor(context.getResources().getColorStateList(R.color.black));
		ImageView iconImage = (ImageView) itemView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams iconParams = iconImage.getLayoutParams();
		// The icon drops to a fourteenth of the width. For example, 1080 / 14 = 77 px after
		// truncation.
		iconParams.width = (screenWidth / 14);
		iconParams.height = (screenWidth / 14);
		iconImage.setLayoutParams(iconParams);
		iconImage.setImageResource(iconRes);
		return itemView;
	}

	public static View createCompactBrandItem(Context context, int iconRes, String name) {
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// This is the same square cell as the URL variant, but it has the smaller width / 14 icon
		// and a local resource instead of a network load.
		int cellSize = screenWidth / 5;
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellSize, cellSize);
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_hotbrand, null);
		itemView.setLayoutParams(cellParams);
		TextView nameText = (TextView) itemView.findViewById(R.id.txt_hotbrand);
		nameText.setSingleLine();
		nameText.setGravity(Gravity.CENTER);
		nameText.setText(name);
		nameText.setTextColor(context.getResources().getColorStateList(R.color.black));
		ImageView iconImage = (ImageView) itemView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams iconParams = iconImage.getLayoutParams();
		iconParams.width = (screenWidth / 14);
		iconParams.height = (screenWidth / 14);
		iconImage.setLayoutParams(iconParams);
		iconImage.setImageResource(iconRes);
		return itemView;
	}
}
