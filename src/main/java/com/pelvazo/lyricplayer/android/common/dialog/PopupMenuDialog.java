/*
 * Shows a list menu next to an anchor view, with an arrow pointing at the anchor's vertical
 * middle. Each constructor sets the layout, runs initDialog and then sets an adapter, either built
 * from plain items by getSimpleTextAdapter or passed in. initDialog records the arrow point, pads
 * the layout horizontally from the anchor and hooks the root layout's measure callback, so
 * adjustDialogPosition can shift the list and arrow once sizes are known. Picking a row reports
 * its id and closes the menu; tapping the background or pressing the menu key just closes it.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.MultiHeaderAdapter;
import com.pelvazo.lyricplayer.android.adapters.SimpleTextAdapter;
import com.pelvazo.lyricplayer.android.views.LinearLayoutWithMeasureCallback;

import java.util.ArrayList;

/**
 * Generic popup menu dialog box
 */
public class PopupMenuDialog extends Dialog {

	private ListView mListView;
	private OnPopUpMenuItemSelectedListener mListener;
	private LayoutInflater mInflater;
	private DialogOffsetParams mDialogParams;
	/**
	 * Arrow target: x in screen pixels, y relative to the top of the window's visible frame. It is
	 * set once in fillArrowCoordinates and read by both the padding and the position steps.
	 */
	private Point mArrowPointTo;

	/*
	 * Min distance between the arrow point and the bottom of the list.
	 * Scaled to dpi value 
	 */
	private static final int BOTTOM_ARROW_MIN_OFFSET = 25;
	
	/*
	 * Offset from left of the screen to place the dialog ( portrait mod)
	 * Native pixels will be scaled to dpi
	 */
	private static final int DIALOG_LEFT_OFFSET = 10;

	/*
	 * Offset from left of the screen to place the dialog ( landscape mod)
	 * Native pixels will be scaled to dpi
	 */
	private static final int DIALOG_LEFT_OFFSET_LAND = 200;
	
	/**
	 * Simple popup menu dialog. 
	 * @param context
	 * @param parentControl 
	 * @param listMenuItems
	 * @param listener
	 */
	public PopupMenuDialog(Activity context, View parentControl, ArrayList<?> listMenuItems, OnPopUpMenuItemSelectedListener listener) {
		super(context, R.style.Theme_PopUpMenuDialog);
		setContentView(R.layout.popup_menu_dialog);
		
		initDialog(context, parentControl, listener);
		mListView.setAdapter(getSimpleTextAdapter(context, mInflater, listMenuItems));
	}

	/**
	 * Extended popup menu dialog with custom adapter. 
	 * @param context
	 * @param parentControl 
	 * @param adapter
	 * @param listener
	 */
	public PopupMenuDialog(Activity context, View parentControl, MultiHeaderAdapter adapter, OnPopUpMenuItemSelectedListener listener) {
		super(context, R.style.Theme_PopUpMenuDialog);
		setContentView(R.layout.popup_menu_dialog);
		
		initDialog(context, parentControl, listener);
		mListView.setAdapter(adapter);

		// When the adapter manages its own dividers, the list's built-in dividers are hidden by
		// giving them zero height.
		if (adapter.getDividerConfig().isManageDividers())
		{
			mListView.setDividerHeight(0);
		}
	}	
	
	/**
	 * Helper method to calculate dialog position: shifts the list down until
	 * the arrow point lies above its bottom and places the arrow at that point.
	 */
	private void adjustDialogPosition(){
		LinearLayout dialog = (LinearLayout) findViewById(R.id.list_container);
		LinearLayout dialogWrapper = (LinearLayout) findViewById(R.id.list_container_wrapper);
		
		int dialogBottomPosition = dialog.getTop() + dialog.getMeasuredHeight();
		
		// Moves the list bottom down in fixed 15-pixel steps, which are not scaled, until it sits
		// at least arrowBottomMinOffset below the arrow. E.g. top 0, height 200, offset 25, arrow
		// y 300: the bottom goes from 200 to 335, the first step at or past 325, so the top
		// padding becomes 135. An arrow that is already high enough leaves the bottom unchanged.
		while ( mArrowPointTo.y > dialogBottomPosition - mDialogParams.arrowBottomMinOffset ){
			dialogBottomPosition += 15;
		}
		
		int dialogTopPosition = dialogBottomPosition - dialog.getMeasuredHeight();
		// A top position of 0 or less leaves the wrapper padding untouched, so the list is never
		// padded upward past its layout position.
		if (dialogTopPosition > 0){
			dialogWrapper.setPadding(0, dialogTopPosition, 0, 0);
		}
		
		ImageView arrowButton = (ImageView) findViewById(R.id.balloon_arrrow);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(arrowButton.getLayoutParams());
		// Subtracting half the arrow's height centres the arrow image on the anchor point.
		lp.setMargins(0, mArrowPointTo.y - arrowButton.getMeasuredHeight()/2, 0, 0);
		arrowButton.setLayoutParams(lp);
		
	}
	
	private void initDialog(Activity context, View parentControl, OnPopUpMenuItemSelectedListener listener){
		mListener = listener;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (ListView)findViewById(android.R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				if (mListener != null)
					mListener.onPopUpMenuItemSelected(id);
				
				dismiss();
			}
		});
		
		// Taps on the root layout that no child handles close the menu.
		View topControl = findViewById(R.id.base_content);
		topControl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});		
		
		/*Initialize common parameters*/
		mDialogParams = new DialogOffsetParams();
		mDialogParams.arrowBottomMinOffset = AndroidUtils.getScaledPixels(context, BOTTOM_ARROW_MIN_OFFSET);
		// Has to run before the padding below, which needs mArrowPointTo.x, and before any measure
		// pass, which needs its y.
		fillArrowCoordinates(context,parentControl);
		
		LinearLayoutWithMeasureCallback topLayout = (LinearLayoutWithMeasureCallback)findViewById(R.id.base_content);
		// Positioning waits for this callback because getTop and getMeasuredHeight only hold real
		// values after measurement.
		topLayout.setOnMeasureListener(new LinearLayoutWithMeasureCallback.OnMeasureListener(){

			@Override
			public void onMeasured() {
				adjustDialogPosition();
			}
			
		});	
		
		int mDialogOffsetLeft = DIALOG_LEFT_OFFSET;
		if ( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
			mDialogOffsetLeft = DIALOG_LEFT_OFFSET_LAND;
		
		// The right padding makes the content area end 5 scaled pixels right of the arrow x, since
		// width minus padding equals x plus that margin. E.g. width 480, x 300 and a 5-pixel
		// margin give padding 175 and a right edge at 305.
		int padding_right = context.getWindowManager().getDefaultDisplay().getWidth() - mArrowPointTo.x - AndroidUtils.getScaledPixels(context, 5);
		topLayout.setPadding(AndroidUtils.getScaledPixels(context,mDialogOffsetLeft),
			  0,
			  padding_right,
			  0);
	}
	
	private void fillArrowCoordinates(Activity context,View controlToReferTo){
		
		Rect rectgle = new Rect();
		Window window = context.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

		int contentViewTop = rectgle.top; 
		
		int[] coords = new int[2];
		controlToReferTo.getLocationOnScreen(coords);
		
		mArrowPointTo = new Point();
		mArrowPointTo.x = coords[0] + controlToReferTo.getPaddingLeft();
		// y is the anchor's screen y minus the visible frame top, plus the middle of its padded
		// content box. E.g. screen y 400, frame top 25, height 60, padding 10 top and 10 bottom:
		// 375 + (60-20)/2 + 10 = 405. The anchor must already be measured, or its height reads 0.
		mArrowPointTo.y = coords[1] - contentViewTop + (controlToReferTo.getMeasuredHeight() - controlToReferTo.getPaddingTop() - controlToReferTo.getPaddingBottom()) / 2 + controlToReferTo.getPaddingTop();	
	}
	
	private static class DialogOffsetParams{
		private int arrowBottomMinOffset;
	}
	
	
	/**
	 * Get the simple text adapter based on array of objects. Supported objects are:
	 * PopupMenuItem
	 * String
	 * 
	 * @param items
	 * @return
	 */
	public static SimpleTextAdapter getSimpleTextAdapter(Context context, LayoutInflater inflater, ArrayList<?> items){
		LayoutInflater li = inflater != null ? inflater : (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		SimpleTextAdapter ad = new SimpleTextAdapter(li, R.layout.popup_menu_row);
	
		if ( items == null || items.size() == 0 )
			// No items to fill, return empty adapter
			return ad;
	
	   // Only the first element's type is checked. The loops cast every element to that type, so a
	   // mixed list throws ClassCastException, and any other first type throws an error instead of
	   // returning an adapter.
	   if ( !(items.get(0) instanceof PopupMenuItem) && !(items.get(0) instanceof String) )
		   throw new UnsupportedClassVersionError("Only PopupMenuItem or String types are supported for menu items");
	   
		if ( items.get(0) instanceof PopupMenuItem )
			for ( Object pmi : items ){
				String txt = ((PopupMenuItem)pmi).getText();
				// Items built with only a resource id have null text, so the label is resolved
				// here from that id.
				if ( txt == null )
					txt = context.getString( ((PopupMenuItem)pmi).getTextId() );
				ad.addItem(new SimpleTextAdapter.ListItem(((PopupMenuItem)pmi).getId(), txt));
			}
		
		// Plain strings get their list position as row id: 0 for the first, 1 for the second, and
		// so on.
		if ( items.get(0) instanceof String )
		for ( int i = 0; i < items.size(); i++ )
			ad.addItem(new SimpleTextAdapter.ListItem(i, (String)items.get(i)));
			
		return ad;
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The search key is consumed with no effect and the menu key closes the menu; all other
		// keys, back included, get the default Dialog handling.
		case KeyEvent.KEYCODE_SEARCH:
			Log.v("PopupMenuDialog: onKeyDown search button ignored");
			return true;

		case KeyEvent.KEYCODE_MENU:
			Log.v("PopupMenuDialog: onKeyDown menu button catched");
			dismiss();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public void show() {

		ListAdapter ad = mListView.getAdapter(); 
		// A missing or empty adapter means show does nothing, so callers can pass empty item lists
		// without checking.
		if ( ad != null && ad.getCount() > 0 )
			super.show();

	}
	
	
	/**
	 * Receives the row id that the list's adapter reports for the tapped position.
	 */
	public interface OnPopUpMenuItemSelectedListener {
		public void onPopUpMenuItemSelected(long id);
	}
}
