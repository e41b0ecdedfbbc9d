package android.support.v4.app;

/**
 * A simple way to alter the behavior of a DialogFragment.
 * @see DialogFragment
 */
public class DialogFragmentAccess extends DialogFragment {
    
    /**
     * dismissInternal is default-access, but we want easy access to dismissInternal(false)
     */
    public void dismissFromDialog() {
        // onDestroyView can clear out the dialog, and then onDismiss would be called without one!
        // so we only call it if there has been no call to onDestroyView.
        if (!mViewDestroyed) {
            // Passing false dismisses without allowing state loss; when the view is already
            // destroyed nothing is dismissed here.
            dismissInternal(false);
        }
    }
}
