/*
 * A stand-in replacement for the ArcMenu widget (com.capricorn), written for this project
 * (the widget is not on any registry): a plain menu with a "+" hint view; tapping the hint
 * shows or hides the row of items, tapping an item hides them and runs its listener.
 */
package com.capricorn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArcMenu extends LinearLayout {

	public ArcLayout mArcLayout;
	public View mHintView;

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mArcLayout = new ArcLayout(context);
		addView(mArcLayout);

		int size = (int) (48 * getResources().getDisplayMetrics().density);
		TextView hint = new TextView(context);
		hint.setText("+");
		hint.setTextSize(28);
		hint.setTextColor(Color.WHITE);
		hint.setGravity(Gravity.CENTER);
		hint.setBackgroundColor(Color.rgb(0, 120, 190));
		hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHintView.startAnimation(createHintSwitchAnimation(mArcLayout.isExpanded()));
				mArcLayout.switchState(true);
			}
		});
		mHintView = hint;
		addView(mHintView, new LayoutParams(size, size));
	}

	/** Turns the "+" 45 degrees into an "x" when opening, and back when closing. */
	public static Animation createHintSwitchAnimation(boolean expanded) {
		Animation animation = new RotateAnimation(expanded ? 45 : 0, expanded ? 0 : 45,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		animation.setFillAfter(true);
		return animation;
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mArcLayout.isExpanded()) {
					mHintView.startAnimation(createHintSwitchAnimation(true));
					mArcLayout.switchState(true);
				}
				if (listener != null)
					listener.onClick(v);
			}
		});
		mArcLayout.addView(item);
	}

	/** The row of items: hidden until switched open. */
	public static class ArcLayout extends LinearLayout {

		private boolean mExpanded;

		public ArcLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setVisibility(INVISIBLE);
		}

		public boolean isExpanded() {
			return mExpanded;
		}

		public void switchState(boolean showAnimation) {
			mExpanded = !mExpanded;
			setVisibility(mExpanded ? VISIBLE : INVISIBLE);
			if (showAnimation) {
				Animation fade = new AlphaAnimation(mExpanded ? 0 : 1, mExpanded ? 1 : 0);
				fade.setDuration(200);
				startAnimation(fade);
			}
		}
	}
}
