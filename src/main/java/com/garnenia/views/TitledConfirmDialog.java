/*
 * Shows a non-cancelable confirm dialog whose title, note and two buttons are configured through
 * chained setters. The setters only store strings and listeners. onCreate reads them once while
 * building the view, so setter calls made after the dialog is first created do not change what is
 * displayed. Taps on either button go through this class's onClick, which forwards them by view id
 * to the caller's listener. The dialog does not close itself, so closing is up to those listeners.
 */
package com.garnenia.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garnenia.R;

public class TitledConfirmDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView titleView;
	private TextView noteView;
	private Button cancelButton;
	private Button confirmButton;
	private View.OnClickListener cancelListener;
	private View.OnClickListener confirmListener;
	private String cancelText;
	private String confirmText;
	private String noteText;
	private String titleText;

	public TitledConfirmDialog(Context context) {
		super(context);
	}

	/**
	 * Returns this so the call can be chained. The text decides whether the button shows at all,
	 * and the listener is called on tap.
	 */
	public TitledConfirmDialog setCancelButton(String text,
			View.OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
		return this;
	}

	public TitledConfirmDialog setConfirmButton(String text,
			View.OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		return this;
	}

	public TitledConfirmDialog setNoteText(String text) {
		this.noteText = text;
		return this;
	}

	public TitledConfirmDialog setTitleText(String text) {
		this.titleText = text;
		return this;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is passed through unchanged. A visible button with a null listener does
		// nothing when tapped.
		switch (v.getId()) {
		default:
			return;
		case R.id.btn_cancel:
			if (this.cancelListener != null) { 
				this.cancelListener.onClick(v);
			}
			return;
		case R.id.btn_confirm:
			if (this.confirmListener != null)
				this.confirmListener.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isnote);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Neither the back key nor an outside touch can close the dialog, so a button listener has
		// to dismiss it.
		setCancelable(false);
		Display display = getWindow().getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		Point size = new Point();
		display.getSize(size);
		// The window is 85% of the display width, truncated. For example, 1080 px gives 918 px.
		params.width = ((int) (0.85D * size.x));
		getWindow().setAttributes(params);
		this.titleView = ((TextView) findViewById(R.id.txt_title));
		this.noteView = ((TextView) findViewById(R.id.txt_note));
		this.cancelButton = ((Button) findViewById(R.id.btn_cancel));
		// Both buttons start hidden; a button becomes visible only when its text is non-empty, so a
		// listener without text is never reachable.
		this.cancelButton.setVisibility(View.GONE);
		this.confirmButton = ((Button) findViewById(R.id.btn_confirm));
		this.confirmButton.setVisibility(View.GONE);
		// A null or empty title or note leaves whatever text the layout itself defines.
		if (!TextUtils.isEmpty(this.titleText))
			this.titleView.setText(this.titleText);
		if (!TextUtils.isEmpty(this.noteText))
			this.noteView.setText(this.noteText);
		if (!TextUtils.isEmpty(this.cancelText)) {
			this.cancelButton.setText(this.cancelText);
			this.cancelButton.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(this.confirmText)) {
			this.confirmButton.setText(this.confirmText);
			this.confirmButton.setVisibility(View.VISIBLE);
		}
		// Both buttons are wired even while hidden, so showing one later needs no extra setup.
		this.cancelButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
	}
}
