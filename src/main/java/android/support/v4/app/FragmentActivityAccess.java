package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A FragmentActivity establishes the basic behavior of a Fragment-hosting activity, and allows subclasses of FragmentActivityAccess
 * to tweak the behavior.
 * @see FragmentActivity
 */
public class FragmentActivityAccess extends FragmentActivity {
    
    private static final String FRAGMENTS_TAG = "android:support:fragments";
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The superclass has just stored the FragmentManager state under this key; null means
        // there were no fragments to save.
        Parcelable p = outState.getParcelable(FRAGMENTS_TAG);
        // Copy each active fragment's own saved state into the saved FragmentManager state, where the fragment has one.
        if (p != null) {
            FragmentManagerState fms = (FragmentManagerState) p;
            FragmentManagerImpl fragmentManager = (FragmentManagerImpl) getSupportFragmentManager();
            for (int i=0; i<fms.mActive.length; i++) {
                FragmentState fs = fms.mActive[i];
                if (fs != null) {
                    // Relies on the saved mActive array lining up index for index with the live
                    // mActive list, so each saved slot matches its fragment.
                    Fragment f = fragmentManager.mActive.get(i);
                    // Only overwrite when the fragment holds a saved state, so a fresh state
                    // written by the superclass is never replaced with null.
                    if (f.mSavedFragmentState != null) {
                        fs.mSavedFragmentState = f.mSavedFragmentState;
                    }
                }
            }
        }
    }

    /**
     * Makes mFragments enqueue posted Runnables.
     * @param action The Runnable to enqueue/execute.
     * @param allowStateLoss Whether or not to allow the loss of the Runnable.
     */
    protected void fragmentManagerEnqueueAction(Runnable action, boolean allowStateLoss) {
        mFragments.enqueueAction(action, allowStateLoss);
    }

    /**
     * Enqueues an action to call fragmentManagerCleanActiveIndexes().
     */
    public void fragmentManagerEnqueueCleanActiveIndexes() {
	// Running the cleanup as a queued action keeps it from changing mActive while the manager is
	// in the middle of its own pending work.
	fragmentManagerEnqueueAction(new Runnable() {
	    @Override
	    public void run() {
		fragmentManagerCleanActiveIndexes();
	    }
	}, true /* allowStateLoss */);
    }

    /**
     * Strips trailing empty indexes from FragmentManager.mActive and clears the list of available indexes.
     */
    protected void fragmentManagerCleanActiveIndexes() {
	ArrayList<Fragment> active = mFragments.mActive;
	// Nothing to trim on a null or empty list.
	if (active == null || active.size()==0) return;
	// Walks back from the end and stops at the first live fragment, so null holes in the middle
	// stay and keep the indices of later fragments.
	for (int i=active.size()-1; i>=0; i--) {
	    if (active.get(i) == null) active.remove(i);
	    else break;
	}
	ArrayList<Integer> availIndices = mFragments.mAvailIndices;
	if (availIndices != null) {
	    // Once trailing slots are gone, the free list could name indexes past the end of mActive,
	    // so it is emptied rather than patched.
	    availIndices.clear();
	}
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back stack indices only need checking when state was restored.
        if (savedInstanceState == null) return;

        // Back stack indices still in use must not be listed as available.
        FragmentManagerImpl fragmentManager = (FragmentManagerImpl) getSupportFragmentManager();
        if (fragmentManager.mBackStackIndices == null 
                || fragmentManager.mAvailBackStackIndices == null) return;
        for (BackStackRecord bsr : fragmentManager.mBackStackIndices) {
            if (bsr == null) continue;
            // Removes by Integer value, not by position; remove(int) would drop the element at
            // that position instead.
            fragmentManager.mAvailBackStackIndices.remove(Integer.valueOf(bsr.getId()));
        }
    }

}
