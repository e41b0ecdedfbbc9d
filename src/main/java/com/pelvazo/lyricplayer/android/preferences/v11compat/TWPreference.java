/*
 * Base preference item holding a key, title, summary, icon resource, order and enabled flag. When
 * built by the inflater, these are read from android-namespace XML attributes. bindView fills a
 * row layout, reusing a recycled view when one is given; subclasses override bindView or
 * getLayoutResId to change the row. Parcelling covers only the key, order, title, summary and
 * icon. OrderComparator sorts items by ascending order for groups.
 */
package com.pelvazo.lyricplayer.android.preferences.v11compat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.lyricplayer.library.R;

import java.util.Comparator;

public class TWPreference implements Parcelable {

	  protected static final int DEFAULT_LAYOUT_ID = R.layout.pref_layout;
	  
	  private TWPreferenceManager mPrefManager;
	  private String mKey;
	  private String mTitle;
	  private String mSummary;
	  private int mIconRes;
	  private boolean mEnabled = true;
	  private int mOrder;
	  private Context mContext;
	  
	  /**
	   * With null attrs every field keeps its default: order 0, enabled true, and a null key,
	   * title and summary.
	   */
	  public TWPreference(Context context, AttributeSet attrs) {
	    mContext = context;
	    if (attrs != null) {
	    	initFromAttrs(attrs); 
	    }
	    
	    
	  }
	  
	  private void initFromAttrs(AttributeSet attrs) {
		  try {
			  // A missing order attribute gives null, which parseInt rejects with
			  // NumberFormatException, so the order falls back to 0. An attribute of
			  // android:order="5" gives 5.
			  this.setOrder(Integer.parseInt(attrs.getAttributeValue(ANDROID_NAMESPACE, ORDER)));
		  }
		  catch (NumberFormatException nfe) {
			  this.setOrder(DEFAULT_ORDER);
		  }
		  // Title and summary are read only as resource references. A literal string yields 0 here
		  // and leaves the field null.
		  int resId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, TITLE, 0);
		  if (resId!= 0) {
			  
			  setTitle(mContext.getString(resId));
		  }
		  
		  resId= attrs.getAttributeResourceValue(ANDROID_NAMESPACE, SUMMARY, 0);
		  if (resId != 0) {
			  setSummary(mContext.getString(resId));
		  }
		  
		  // The key is read as raw text and is null when the attribute is absent.
		  setKey(attrs.getAttributeValue(ANDROID_NAMESPACE, KEY));
		  
		  
	  }
	  
	  protected Context getContext() {
	      return mContext;
	  }
	  
	  public int getLayoutResId() {
	      return DEFAULT_LAYOUT_ID;
	  }
	  
	  public void setPrefsManager(TWPreferenceManager p) {
	    mPrefManager = p;
	  }
	  
	  public TWPreferenceManager getPrefsManager() {
	      return mPrefManager;
	  }
	  
	  public void setEnabled(boolean isEnabled) {
		  mEnabled = isEnabled;
	  }
	  
	  public boolean isEnabled() {
		  return mEnabled;
	  }
	  
	  public View bindView(View convertView, ViewGroup parent) {
	      // A null convertView means there is no recycled row, so one is inflated from
	      // getLayoutResId without attaching it to the parent.
	      if (convertView == null) {
	          convertView = LayoutInflater.from(mContext).inflate(getLayoutResId(), parent, false);
	      }
	      
	      View tView;
	      tView = convertView.findViewById(R.id.title);
	      // Each child view is optional; the instanceof check also filters out a null lookup.
	      if (tView instanceof TextView) {
	    	  ((TextView)tView).setText(mTitle);
	      }
	      tView = convertView.findViewById(R.id.summary);
	      if (tView instanceof TextView) {
	    	  TextView summary = (TextView)tView;
	    	  summary.setText(mSummary);
	    	  // Shown only for non-empty text; otherwise hidden, also on a recycled view.
	    	  summary.setVisibility(TextUtils.isEmpty(mSummary) ? View.GONE : View.VISIBLE);
	      }
	      tView = convertView.findViewById(R.id.icon);
	      if (tView instanceof ImageView) {
	    	  ((ImageView)tView).setImageResource(mIconRes);
	      }
	     
	     
	      tView = convertView.findViewById(R.id.widget_frame);
	      if (tView instanceof LinearLayout) {
	    	  LinearLayout layout = (LinearLayout)tView;
	    	  // Clears any widget left in a recycled row. Subclasses add their own widget after
	    	  // calling this method.
	    	  layout.removeAllViews();
	      }
	      
	      
	      return convertView;
	  }
	  
	  public String getKey() {
	    return mKey;
	  }
	  public void setKey(String key) {
	    mKey = key;
	  }
	  public String getTitle() {
	    return mTitle;
	  }
	  public void setTitle(String title) {
	    mTitle = title;
	  }
	  public String getSummary() {
	    return mSummary;
	  }
	  public void setSummary(String summary) {
	    mSummary = summary;
	  }
	  public int getIconRes() {
	    return mIconRes;
	  }
	  public void setIconRes(int iconId) {
	    mIconRes = iconId;
	  }
	  public int getOrder() {
	    return mOrder;
	  }
	  public void setOrder(int order) {
	    mOrder = order;
	  }
	  
	     
	   
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mKey);
			dest.writeInt(mOrder);
			dest.writeString(mTitle);
			dest.writeString(mSummary);
			dest.writeInt(mIconRes);	
		}
		
		/**
		 * An instance rebuilt here has a null context and no manager, and its enabled flag is back
		 * to true.
		 */
		protected TWPreference(Parcel in) {
			mKey = in.readString();
			mOrder = in.readInt();
			mTitle = in.readString();
			mSummary = in.readString();
			mIconRes = in.readInt();
		}

	
		public static final Parcelable.Creator<TWPreference> CREATOR = 
				new Parcelable.Creator<TWPreference>() {

			@Override
			public TWPreference createFromParcel(Parcel in) {
				return new TWPreference(in);
			}

			@Override
			public TWPreference[] newArray(int size) {
				return new TWPreference[size];
			}
			
		};
	
		protected static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
		   protected static final String TITLE = "title";
		   protected static final String SUMMARY = "summary";
		   protected static final String ORDER = "order";
		   protected static final String KEY = "key";
		   private static final int DEFAULT_ORDER = 0;
		   
		   public interface OnItemClickListener {
			   public void onItemClick(TWPreference preference);
		   }
		   
		   public static class OrderComparator implements Comparator<TWPreference> {
			   public int compare(TWPreference lhs, TWPreference rhs) {
			     // Uses explicit comparisons rather than subtraction, so extreme order values
			     // cannot overflow. For orders 3 and 1, the item with order 1 comes first.
			     if (lhs.getOrder()> rhs.getOrder()) return 1;
			     else if (lhs.getOrder() == rhs.getOrder()) return 0;
			     else return -1;
			   }
			 }
}
