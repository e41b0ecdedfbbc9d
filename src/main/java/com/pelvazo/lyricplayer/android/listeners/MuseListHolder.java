/*
 * Keeps a list of muse profiles with no duplicates under the comparator used, plus a muse count
 * kept apart from the list size, and carries both through a Parcel. The count starts at the
 * starting list's size, or at zero. It then changes only when an add or remove asks for it, or
 * through setMuseCount, so it can differ from the list's length.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;

import java.util.ArrayList;
import java.util.List;

public class MuseListHolder implements Parcelable {
    
    public static final Parcelable.Creator<MuseListHolder> CREATOR = new Parcelable.Creator<MuseListHolder>() {

        @Override
        public MuseListHolder createFromParcel(Parcel in) {
            return new MuseListHolder(in);
        }

        @Override
        public MuseListHolder[] newArray(int size) {
            return new MuseListHolder[size];
        }
    };

    private ArrayList<ListenerProfileInfo> mMuses;
    
    /**
     * Independent of mMuses.size(): adds and removes change it only when their
     * updateTotalMuseCount flag is true.
     */
    private int mMuseCount;
    
    public MuseListHolder(){
        mMuses = new ArrayList<ListenerProfileInfo>();
    }
    
    public MuseListHolder(ArrayList<ListenerProfileInfo> startingList){
        // The given list itself becomes the backing list, so changes made through either reference
        // show in both.
        mMuses = startingList;
        mMuseCount = startingList.size();
    }
    
    protected MuseListHolder(Parcel in){
        mMuses = new ArrayList<ListenerProfileInfo>();        
        // Reads the list and then the count, the same order that writeToParcel writes them.
        in.readList(mMuses, ListenerProfileInfo.class.getClassLoader());
        mMuseCount = in.readInt();
    }
    
    public void addToMuseList(ListenerProfileInfo lpi, ListenerProfileInfo.UuidComparator comp, boolean updateTotalMuseCount){
        Log.d(">>>>> ADDING TO GLOBAL MUSE LIST " + lpi +"\n");
        // The null check comes after the log line, so a null profile is logged but never added.
        if (lpi== null) return;
        if (comp == null){
            comp = new ListenerProfileInfo.UuidComparator();
        }
        boolean existsInList = false;
        // Linear scan; a profile that compares equal to any entry is skipped, and the count is
        // left unchanged.
        for(ListenerProfileInfo lpiTemp : mMuses){
            if (comp.compare(lpiTemp, lpi) == 0){
                existsInList = true;
                break;
            }
        }
        if (!existsInList){
            mMuses.add(lpi);
            if (updateTotalMuseCount) mMuseCount += 1;
        } else {
            Log.d(">> MUSE ALREADY IN LIST SO NOT ADDING");
        }
        
        
        
    }
    
    public void removeFromMuseList(ListenerProfileInfo lpi, ListenerProfileInfo.UuidComparator comp, boolean updateTotalMuseCount){
        Log.d(">>>>> REMOVING FROM GLOBAL MUSE LIST " + lpi);
        if(lpi == null) return;
        if (comp == null){
            comp = new ListenerProfileInfo.UuidComparator();
        }
        int len = mMuses.size();
        // Only the first match is removed, and breaking right after the removal keeps the loop
        // from indexing past the shortened list.
        for (int i = 0; i < len; i += 1) {
            if (comp.compare(lpi, mMuses.get(i)) == 0) {
                Log.d(">> MUSE IN LIST SO DELETING");
                mMuses.remove(i);
                if (updateTotalMuseCount) mMuseCount -= 1;
                break;
            }
        }
    }
    public void addAllMusesToList(List<ListenerProfileInfo> lpiList, boolean updateTotalMuseCount) {
        if (lpiList != null) {
            // One comparator is shared across the whole batch instead of one per profile.
            ListenerProfileInfo.UuidComparator comp = new ListenerProfileInfo.UuidComparator();
            for (ListenerProfileInfo lpi : lpiList) {
                addToMuseList(lpi, comp, updateTotalMuseCount);
            }
        }
    }
    
    public int getMuseCount(){
        return mMuseCount;
    }
    
    public void setMuseCount(int museCount){
        mMuseCount = museCount;
    }
    
    /**
     * Returns the internal list itself, so a caller that changes it bypasses both the duplicate
     * check and the count.
     */
    public ArrayList<ListenerProfileInfo> getMuseList(){
        return mMuses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mMuses);
        dest.writeInt(mMuseCount);
    }
}
