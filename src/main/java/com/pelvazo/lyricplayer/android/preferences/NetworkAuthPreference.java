/*
 * A login preference bound to one social network: its storage keys, user label, title, summary and
 * icon all come from the network object, and the network name prefixes the user and password keys.
 * Clicking it opens the network's own configuration activity when the network supplies one, and
 * otherwise shows the inherited user and password dialog.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.content.Intent;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.community.external.SocialNetwork;

public class NetworkAuthPreference extends UserPassDialogPreference
{
    private SocialNetwork mNetwork;
    
    public NetworkAuthPreference(Context context, SocialNetwork network) 
    {
        super(context, null);
        
        mNetwork = network;
        
        // For a network named "x", credentials are stored under "x_user" and "x_passwd".
        mUserKey = network.getNetworkName() + "_user";
        mPasswordKey = network.getNetworkName() + "_passwd";
        mUserLabel = getContext().getString(network.getUsernameLabel());
        setTitle( getContext().getString(network.getTitle()));
        setDialogTitle(getTitle());
        setSummary (   getContext().getString(network.getSummary()));
        mIcon = getContext().getResources().getDrawable(network.getIcon());
        // The image widget layout is used only when the icon drawable was loaded.
        if(mIcon != null)
            setWidgetLayoutResource(R.layout.preference_image);
        
        setDialogLayoutResource( R.layout.preference_login );
    }
    
    protected void onClick()
    {
        Intent i = mNetwork.getConfigurationIntent(getContext());
        if(i != null)
        {
            getContext().startActivity(i);
        }
        else
        {
            super.onClick();
        }
    }
}
