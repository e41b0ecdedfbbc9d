/*
 * Preference that owns an ordered list of child preferences. Each add re-sorts the children by
 * order, and setPrefsManager passes the manager down to the existing children. findPreferenceByKey
 * searches the tree depth first. Parcelling writes the child count followed by each child.
 */
package com.pelvazo.lyricplayer.android.preferences.v11compat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TWPreferenceGroup extends TWPreference {
  
  protected static final transient OrderComparator ORDER_COMPARATOR = new OrderComparator();
  List<TWPreference> mPreferences;
  
  public TWPreferenceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferences = new ArrayList<TWPreference>();
  }
  
  public void addPreference(TWPreference toAdd) {
	mPreferences.add(toAdd);
	// Collections.sort is stable, so children with equal order stay in insertion order. Adding X,
	// Y, Z with orders 2, 0, 2 gives Y, X, Z.
	Collections.sort(mPreferences, ORDER_COMPARATOR);
  }
  
  public void removePreference(TWPreference toRemove) {
    // Removal keeps the remaining children sorted, so no re-sort is needed.
    mPreferences.remove(toRemove);
  }
  
  public TWPreference getPreference(int index) {
    return mPreferences.get(index);
  }
  
  public int getChildCount() {
    return mPreferences.size();
  }

  @Override
  public void setPrefsManager(TWPreferenceManager p) {
    // Only children present at this moment receive the manager; children added later need their
    // own call.
    for (TWPreference c : mPreferences) {
      c.setPrefsManager(p);
    }
    super.setPrefsManager(p);
  }
  
  /**
   * Returns this group when its own key matches. Otherwise it returns the first match among the
   * children in sorted order, searching nested groups recursively. A null key returns null.
   */
  public TWPreference findPreferenceByKey(String key) {
	    TWPreference out = null;
	    if (key == null) return null;
	    out = this;
	    final String mKey = getKey();
	    if (!key.equals(mKey)) {
	      out = null;
	      for (TWPreference p : mPreferences) {
	    	if (p instanceof TWPreferenceGroup) {
	    	    // search the nested group itself
	    	    TWPreference found = ((TWPreferenceGroup) p).findPreferenceByKey(key);
	    	    if (found != null) return found;
	    	    continue;
	    	}
		    if (key.equals(p.getKey())) {
		        out = p;
		        break;
		    }
		    
	      }
	    }
	    return out;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	protected TWPreferenceGroup(Parcel in) {
		super(in);
		mPreferences = new ArrayList<TWPreference>();
		// Reads exactly the count and children written by writeToParcel; for a count of zero the
		// loop does nothing.
		int numPrefs = in.readInt();
		if (numPrefs > 0) {
			for (int i = 0; i < numPrefs; i++) {
				mPreferences.add((TWPreference)in.readParcelable(TWPreference.class.getClassLoader()));
			}
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		int numPrefs = mPreferences.size();
		dest.writeInt(numPrefs);
		if (numPrefs > 0) {
			for (int i = 0; i < numPrefs; i++) {
				dest.writeParcelable(mPreferences.get(i), mPreferences.get(i).describeContents());
			}
		}
	}

	
	public static final Parcelable.Creator<TWPreferenceGroup> CREATOR =
			new Parcelable.Creator<TWPreferenceGroup>() {

		@Override
		public TWPreferenceGroup createFromParcel(Parcel in) {
			return new TWPreferenceGroup(in);
		}

		@Override
		public TWPreferenceGroup[] newArray(int size) {
			return new TWPreferenceGroup[size];
		}
		
	};
}
