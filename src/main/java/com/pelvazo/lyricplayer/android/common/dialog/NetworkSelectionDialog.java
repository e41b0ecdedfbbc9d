/*
 * Offers two actions: typing an email address to search for a user, or tapping one of three social
 * network buttons. onCreate sets the layout and attaches the click handlers. Each accepted action
 * first dismisses the dialog and then passes a single string to the matching listener from the
 * four-argument constructor. With no listener set, a non-empty email search still closes the
 * dialog, while network taps do nothing; the negative button only dismisses.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that makes it possible to search for users and to select a social network connection.
 */
public final class NetworkSelectionDialog extends AbsDialog {

    /**
     * Specifies that a class should implement this interface in order to be able to capture
     * events on searching by a user email.
     */
    public interface SearchByEmailListener {
        /**
         * Called when the search by email button was pressed.
         * @param emailAddress the email address to search for.
         */
        void onClick(final String emailAddress);
    }

    /**
     * Specifies that a class should implement this interface in order to be able to capture
     * events on selecting a social network.
     */
    public interface SocialNetworkSelector {
        /**
         * Called when a social network was selected.
         * @param network the network that was selected.
         */
        void onSocialNetworkSelected(final String network);
    }

    private SearchByEmailListener mSearchByEmailListener;
    private SocialNetworkSelector mSocialNetworkSelector;
    private final Map<String, Integer> mProviders = new HashMap<String, Integer>();
    private EditText mSearchText;

    /**
     * Creates a new dialog with the given parameters.
     * @param context the application context.
     * @param theme the style.
     */
    public NetworkSelectionDialog(final Context context, final int theme) {
        super(context, theme);
        mProviders.put("facebook", R.id.facebook);
        mProviders.put("google", R.id.google);
        mProviders.put("twitter", R.id.twitter);
    }

    /**
     * Creates a new dialog with the given parameters.
     * @param context the application context.
     */
    public NetworkSelectionDialog(final Context context) {
        // Delegates with theme 0 and sets no listeners, so neither action reports anything to a
        // caller.
        this(context, 0);
    }
    
    /**
     * Creates a new dialog with the specified parameters.
     * @param context the application context.
     * @param theme the style.
     * @param socialNetworkSelector the listener that will be called when a social network is selected.
     * @param searchByEmailListener the listener that will be called when a search by email is requested.
     */
    public NetworkSelectionDialog(final Context context, final int theme
            , SocialNetworkSelector socialNetworkSelector
            , SearchByEmailListener searchByEmailListener) {
        // Listeners are stored right after the base constructor and before onCreate runs, so they
        // are in place by the time any button can be tapped.
        this(context, theme);
        mSocialNetworkSelector = socialNetworkSelector;
        mSearchByEmailListener = searchByEmailListener;
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_selection_dialog);

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
           public void onClick(final View v) {
               dismiss();
           }
        });

        mSearchText = (EditText) findViewById(R.id.input_mail_search);
        findViewById(R.id.btn_mail_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Input that StringUtils.hasChars rejects is ignored and the dialog stays open.
                final String searchString = mSearchText.getText().toString();
                if (StringUtils.hasChars(searchString)) {
                    // Dismissing before the callback means the listener can open another screen or
                    // dialog without this one still showing.
                    dismiss();
                    if (mSearchByEmailListener != null) {
                        mSearchByEmailListener.onClick(searchString);
                    }
                }
            }
        });
        
        final View.OnClickListener socialNetworkDialogButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a selector, taps on the network buttons are ignored and the dialog stays
                // open.
                if (mSocialNetworkSelector != null) {
                    String socialNetwork = null;
                    // Maps the tapped view id back to a network name; "facebook" and "twitter" are
                    // the same strings LoginDialog passes to UserAuthenticator. An unknown id
                    // leaves the name null and nothing happens.
                    switch (v.getId()) {
                        case R.id.facebook: socialNetwork = "facebook"; break;
                        case R.id.twitter: socialNetwork = "twitter"; break;
                        case R.id.google: socialNetwork = "google"; break;
                        default: break;
                    }
                    if (socialNetwork != null) {
                        dismiss();
                        mSocialNetworkSelector.onSocialNetworkSelected(socialNetwork);
                    }
                }
            }
        };   

        // One shared listener serves all three buttons and tells them apart by view id.
        for (int id : new int[] {R.id.facebook, R.id.google, R.id.twitter}) {
            (findViewById(id)).setOnClickListener(socialNetworkDialogButtonListener);
        }
    }

    @Override
    protected String getCodeName() {
        return "93";
    }
}
