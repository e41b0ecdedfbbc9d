/*
 * Shows a message dialog chosen by the mode carried in the launching intent, and ends the activity
 * only through the dialog's dismiss listener. launch stores the mode's ordinal in an extra, and
 * onCreate maps it back through the enum with a bounds check. Button and dismiss handling live in
 * small listener classes that hold this activity.
 */
package com.pelvazo.lyricplayer.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvazo.common.Log;

/**
 * Shows a blocking message dialog for the requested mode and finishes once it is dismissed.
 */
public class EmptyActivity extends Activity {

    /**
     * Both launch and onCreate build the extra key from the class's simple name, so they always
     * agree on it.
     */
    private static final String modeExtraKey = EmptyActivity.class.getSimpleName() + ".mode";

    public static void launch(Context context, EmptyActivity$Mode mode) {

        Intent intent = new Intent(context, EmptyActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        // The mode travels as its ordinal, so the sender and onCreate must share the same enum
        // constant order.
        intent.putExtra(modeExtraKey, mode.ordinal());

        // Starting an activity from a non-activity context, such as the application, requires this
        // flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EmptyActivity$Mode mode = null;

        Intent intent = getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            // A missing extra yields -1, which fails the range check and leaves mode null. An
            // ordinal of 2 is also out of range for the two modes.
            int ordinal = extras.getInt(modeExtraKey, -1);
            EmptyActivity$Mode[] modes = EmptyActivity$Mode.values();
            if (ordinal >= 0 && ordinal < modes.length) {
                mode = modes[ordinal];
            }
        }

        if (mode == EmptyActivity$Mode.NO_SPACE) {
            // The dialog cannot be cancelled, so only OK closes it. The click listener only logs,
            // and the activity finishes when the dismiss listener runs.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.pelvazo))
                    .setMessage(getString(R.string.not_enough_memory)).setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new NoSpaceClickListener(this)).create();
            dialog.setOnDismissListener(new NoSpaceDismissListener(EmptyActivity.this));
            dialog.show();
        } else if (mode == EmptyActivity$Mode.UNAVAILABLE_FOR_REGION) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.pelvazo));
            builder.setMessage(getString(R.string.app_unavailable_for_region));
            // The back key cannot close this dialog. Either button dismisses it, and the dismiss
            // listener then finishes the activity.
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.ok), new MarketOpenListener(EmptyActivity.this));
            builder.setNegativeButton(getString(R.string.cancel), new UnavailableCancelListener(EmptyActivity.this));

            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new UnavailableDismissListener(EmptyActivity.this));
            dialog.show();
        } else {
            // A null or unrecognized mode has nothing to show, so the activity ends at once.
            Log.verbose("EmptyActivity::onCreate:: unknown mode " + mode);
            finish();
        }
    }

}
