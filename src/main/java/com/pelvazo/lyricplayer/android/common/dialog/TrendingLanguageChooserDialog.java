/*
 * Shows a single-choice list for picking the trending language domain. The labels must stay in the
 * same order as TrendingXMLTask.Domain's constants, because the stored domain's ordinal preselects
 * a row and the tapped row index is mapped back through Domain.values(). Picking a different row
 * saves it, clears the trending cache and closes the dialog, while Cancel changes nothing.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.twapi.task.TrendingXMLTask;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class TrendingLanguageChooserDialog extends AbsDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Index 0 to 3 here is the Domain ordinal that the row stands for.
        final String[] domains = new String[] { getString(R.string.global), getString(R.string.english), getString(R.string.spanish),
                getString(R.string.portuguese)
        };

        final int current = getPreferences().getTrendingDomain().ordinal();
        AlertDialogForFragment dialog = new AlertDialogForFragment(getActivity());
        dialog.setTitle(R.string.choose_language);
        
        dialog.setSingleChoiceItems(domains, current, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // Tapping the already-selected row does nothing and leaves the dialog open.
                if (dialog != null && whichButton != current) {
                    // user selected a new trending domain; update our preferences
                    // and clear trending cache
                    getPreferences().setTrendingDomain(
                            TrendingXMLTask.Domain.values()[whichButton]);
                    // Cached trending data is dropped once the domain changes.
                    getFragmentActivity().getDataCache().clearTrendingCache();
                    goBack();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view of its own; the content comes from onCreateDialog.
        return null;
    }

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.TRENDING_LANGUAGE_CHOOSER;
	}
}
