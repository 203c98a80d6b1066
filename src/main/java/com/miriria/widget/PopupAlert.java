/*
 * Builds and at once shows a full-screen action sheet anchored to the bottom of an activity. The
 * constructor inflates a layout and fills its panel with one tappable text row per name, each
 * separated by one-pixel dividers. It then wraps the view in a focusable PopupWindow over a
 * translucent dark backdrop. Later calls can put a message above the rows, add a warning-coloured
 * row below them, hide the cancel area or replace its listener. Taps on rows, on the cancel view
 * and on the root view all go through dismiss().
 */
package com.miriria.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class PopupAlert {

	private Context context; 
	private PopupWindow popupWindow;
	private View view;
	private LinearLayout popupPanel;
	private LinearLayout cancelPanel;
	/**
	 * Only the showPopupMsg overloads set this, so it stays false after the constructor has shown
	 * the window until one of them is called.
	 */
	private boolean isShowing = false;

	/**
	 * Names and listeners are paired by index, so listenerList needs at least as many entries as
	 * nameList or get(i) throws; null listeners are allowed. With two names the panel gets five
	 * children: divider, row, divider, row, divider.
	 */
	public PopupAlert(final Activity context, List<String> nameList, List<View.OnClickListener> listenerList) {
		this.context = context; 

		view = LayoutInflater.from(context).inflate(R.layout.app_message_delete_popup_layout, null);
		popupPanel = (LinearLayout) view.findViewById(R.id.popup_panel);
		// The leading divider gives the first row a line above it, matching the one each loop pass
		// adds below its row.
		popupPanel.addView(addDividerView()); // add first divider
		for (int i = 0; i < nameList.size(); i++) {
			popupPanel.addView(addTextItem(nameList.get(i), listenerList.get(i)));
			popupPanel.addView(addDividerView());
		}
		
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The alpha byte 0x8C is 140 of 255, so the black backdrop is about 55% opaque over the
		// activity.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x8C000000));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);

		popupWindow.setOutsideTouchable(true);
		// A focusable popup takes key input, such as the back key, while it is shown.
		popupWindow.setFocusable(true);
		// Makes a tap on the full-screen root view, outside any child that handles clicks, close
		// the popup.
		this.setOutSideTouchable(true);
		
		// cancel button dismisses the popup
		cancelPanel = (LinearLayout) view.findViewById(R.id.cancel_panel);
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The window is shown before the constructor returns, so callers configure it while it is
		// visible. The decor view only supplies the window token, so the activity must already be
		// attached.
		popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0); 
		popupWindow.update();  
		
		hideIME(context);
	}

	/**
	 * A replacement listener takes over the cancel view entirely, so cancel no longer closes the
	 * popup unless l calls dismiss() itself.
	 */
	public void resetCancelListener(OnClickListener l) {
		view.findViewById(R.id.cancel).setOnClickListener(l);
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	public boolean isShowing() {
		return isShowing;
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		popupWindow.setOnDismissListener(onDismissListener);
	}
	
	public void dismiss() {
		popupWindow.dismiss();
		// The flag is cleared here, which item, cancel and outside taps all reach.
		this.isShowing = false;
	}
	
	public void showPopupMsg(int msgStringId) {
		showPopupMsg(context.getString(msgStringId));
	}
	
	/**
	 * Each call adds another message header; nothing removes an earlier one.
	 */
	public void showPopupMsg(CharSequence msg) {
		this.isShowing = true;
		
		TextView textView = new TextView(context);
		textView.setText(msg);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		final int MARGIN = 4;
		int leftMargin = (int) (getDensity(context)*MARGIN*4);
		int rightMargin = leftMargin;
		// With density 2, leftMargin is 2*4*4 = 32 px and topMargin is 32 - 12 = 20 px; only the
		// first term is scaled by density.
		int topMargin = leftMargin - 3*MARGIN;
		int bottomMargin = topMargin;
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		textView.setLayoutParams(params);
		
		textView.setTextColor(0xff666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setIncludeFontPadding(false);
		textView.setGravity(Gravity.CENTER);
		textView.setClickable(false);
		textView.setBackgroundResource(R.drawable.background);
		// Both views go in at index 0, so the text added second ends up above the spacer, and both
		// sit above the leading divider.
		popupPanel.addView(addHeaderDivider(), 0);
		popupPanel.addView(textView, 0);
		
		hideIME(context);
	}
	
	/**
	 * Only raises the flag and hides the keyboard; the panel is left unchanged.
	 */
	public void showPopupMsg() {
		this.isShowing = true;
		
		hideIME(context);
	}
	
	public void hideCancel() {
		cancelPanel.setVisibility(View.GONE);
	}

	/**
	 * With false, a do-nothing listener is installed rather than clearing the old one, so the root
	 * view still takes the tap but the popup stays open.
	 */
	public void setOutSideTouchable(boolean touchable) {

		if (touchable) { 
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { 
					dismiss();
				}
			});
		} else {
			view.setOnClickListener(new OnClickListener() {  
				@Override
				public void onClick(View v) { 
					// do nothing
				}
			});
		}
	}

	/**
	 * The height is a fixed 1 px, not scaled by density.
	 */
	private View addDividerView() {
		View view = new View(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(0xffe1e1e1);

		return view;
	}

	/**
	 * The spacer is 8 dp tall, for example 24 px at density 3, and uses the same background as the
	 * message text.
	 */
	private View addHeaderDivider() {
		View view = new View(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, (int) (getDensity(context)*8));
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.background);
		return view;
	}

	/**
	 * Rows are 44 dp tall (132 px at density 3). The caller's listener runs first with this row as
	 * the view, then the popup is dismissed even when the listener is null.
	 */
	private TextView addTextItem(String name, final OnClickListener listener) {
		final TextView tv = new TextView(context); 
		tv.setText(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (44*getDensity(context)));
		tv.setLayoutParams(params);
		tv.setBackgroundResource(R.drawable.list_item_bg);
		tv.setTextColor(context.getResources().getColorStateList(R.color.setting_text_state));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setGravity(Gravity.CENTER);

		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClick(tv);
				}
				dismiss();
			}
		});

		return tv;
	}
	
	/**
	 * Each insert targets the slot before the current last child, which is the trailing divider.
	 * The panel therefore ends with divider, spacer, divider, warning row and that trailing
	 * divider.
	 */
	public void insertWarnItem(String name, OnClickListener listener) {
		popupPanel.addView(addDividerView(), popupPanel.getChildCount()-1);
		popupPanel.addView(addHeaderDivider(), popupPanel.getChildCount()-1);
		popupPanel.addView(addDividerView(), popupPanel.getChildCount()-1);
		TextView item = addTextItem(name, listener);
		item.setTextColor(context.getResources().getColorStateList(R.color.menu_warn_state));
		popupPanel.addView(item, popupPanel.getChildCount()-1);
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Hides the soft keyboard only when the context is an activity that has a focused view,
	 * because the window token comes from that view.
	 */
	void hideIME(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		if(context != null && context instanceof Activity) {
			View view = ((Activity)context).getCurrentFocus();

			if(view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),0);  
			}
		}  
	}
}
