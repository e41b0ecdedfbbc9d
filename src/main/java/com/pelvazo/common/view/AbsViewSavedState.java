/*
 * Base for a view's saved state that wraps the superclass's saved state and writes it first into
 * the parcel, so subclasses append their own values after it. A parcel without a superclass state
 * reads back as EMPTY_STATE, never null.
 */
package com.pelvazo.common.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A <code>View</code>'s state object. Use this object to save all the required values into the
 * savedState when the source View is being saved within
 * {@link android.view.View#onSaveInstanceState()} and
 * {@link android.view.View#onRestoreInstanceState(Parcelable)}
 */
public abstract class AbsViewSavedState implements Parcelable {

    public static final Parcelable.Creator<AbsViewSavedState> CREATOR = new SavedStateCreator();

    /**
     * Shared empty state object. You must not do any direct modifications to this object.
     */
    public static final AbsViewSavedState EMPTY_STATE = new AbsViewSavedState() {
    };

    private final Parcelable superState;

    /**
     * Used only by EMPTY_STATE, the one instance whose superState is null.
     */
    private AbsViewSavedState() {
        superState = null;
    }

    protected AbsViewSavedState(Parcelable superState) {
        // Rejects null so only EMPTY_STATE carries a null superState.
        if (superState == null)
            throw new IllegalArgumentException("superState must not be null");

        this.superState = superState;
    }

    protected AbsViewSavedState(Parcel in) {
        this(in, null);
    }

    protected AbsViewSavedState(Parcel in, ClassLoader loader) {
        if (in == null) {
            superState = EMPTY_STATE;
        } else {
            Parcelable p = in.readParcelable(loader);
            superState = p != null ? p : EMPTY_STATE;
        }
    }

    public final Parcelable getSuperState() {
        return this.superState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written with the caller's flags at the position the Parcel constructor reads it from.
        out.writeParcelable(this.superState, flags);
    }
}
