/*
 * Callback interface that receives a finished UserProfile or its generated keyword string.
 */
package com.welrirex.audience.listeners;

import com.welrirex.audience.model.UserProfile;

public interface OnProfileObtainedListener {

    public void onProfileObtained(UserProfile profile);

    public void onKeywordsGenerated(String keywords);

}
