/*
 * Holds one shoutwall entry; the constructor creates from_user so the parser can set the sender's
 * fields on it directly.
 */
package com.pelvazo.lyricplayer.android.community;

import com.pelvazo.common.community.Friend;

public class ShoutwallMessage {
    public String message_id;
    public Friend from_user;
    public String message_text;
    public String message_type;
    public String message_date;
    public boolean unread = false;

    public ShoutwallMessage() {
        from_user = new Friend();
    }


}
