/*
 * Holds one friend record: name fields, contact and image URLs, a set of provider identities, and
 * flags for fan, muse, site-user and invitation state, all filled through setters. getIdentityFor
 * finds the identity for a provider by scanning that set. Two comparators sort friend lists: one
 * alphabetically by the best available name, and one that puts site users first.
 */
package com.pelvazo.common.gigya;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.StringUtils;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Friend
{
    /**
     * NetworkIdentitiy keeps Object's equals and hashCode, so the set holds instances by identity;
     * two objects with the same provider are both kept, and getIdentityFor returns whichever the
     * iterator reaches first.
     */
    private Set<NetworkIdentitiy> mIdentities = new HashSet<NetworkIdentitiy>();

    private String mHandle;

    private boolean mIsFan;

    private boolean mIsMuse;

    private boolean mIsSiteUid;

    /**
     * Starts as NOT_INVITED and goes back to it whenever the muse flag is set.
     */
    private InvitationStatus mIsInvited = InvitationStatus.NOT_INVITED;

    private String mEmail;

    private String mProfileURL;

    private String mFirstName;

    private String mLastName;

    private String mNickname;

    private String mUid;

    private String mPhotoURL;

    private String mThumbnailURL;

    public Set<NetworkIdentitiy> getIdentities() {
        return mIdentities;
    }

    /**
     * Linear scan that compares providers by reference; it returns null for a null provider or
     * when no identity matches.
     */
    public NetworkIdentitiy getIdentityFor(SocialProvider provider) {
        if(provider != null) {
            Iterator<NetworkIdentitiy> iterator = mIdentities.iterator();
            while (iterator.hasNext()) {
                NetworkIdentitiy i = iterator.next();
                if(i.getProvider() == provider) {
                    return i;
                }
            }
        }
        return null;
    }

    public void setTwHandle(String screenName)
    {
        mHandle = screenName;
    }

    public String getTwHandle()
    {
        return mHandle;
    }

    public boolean isFan()
    {
        return mIsFan;
    }

    public void setIsFan(boolean isFan)
    {
        mIsFan = isFan;
    }

    public boolean isMuse()
    {
        return mIsMuse;
    }

    public void setIsMuse(boolean isMuse)
    {
        mIsMuse = isMuse;
        // Setting the muse flag to either value clears any invitation state back to NOT_INVITED.
        mIsInvited = InvitationStatus.NOT_INVITED;
    }

    public boolean isSiteUser()
    {
        return mIsSiteUid;
    }

    public void setIsSiteUser(boolean isSiteUid)
    {
        mIsSiteUid = isSiteUid;
    }

    public boolean isInvited()
    {
        // True only for INVITED; INVITING, ERROR and the two follow states all count as not
        // invited.
        return mIsInvited == InvitationStatus.INVITED;
    }

    public InvitationStatus getInvitationStatus()
    {
        return mIsInvited;
    }

    public void setInvitationStatus(InvitationStatus invited)
    {
        mIsInvited = invited;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public String getProfileURL()
    {
        return mProfileURL;
    }

    public void setProfileUrl(String profileURL)
    {
        mProfileURL = profileURL;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public void setFirstName(String firstName)
    {
        mFirstName = firstName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public void setLastName(String lastName)
    {
        mLastName = lastName;
    }

    public String getNickname()
    {
        return mNickname;
    }

    public void setNickname(String nickname)
    {
        mNickname = nickname;
    }

    public String getGigyaUID()
    {
        return mUid;
    }

    public void setTwUuid(String uid)
    {
        mUid = uid;
    }

    public String getPhotoURL()
    {
        return mPhotoURL;
    }

    public void setPhotoURL(String photoURL)
    {
        mPhotoURL = photoURL;
    }

    public String getThumbnailURL()
    {
        return mThumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL)
    {
        mThumbnailURL = thumbnailURL;
    }


    /**
     * Throws NullPointerException for a null friend rather than ordering nulls, so lists sorted
     * with it must not contain null.
     */
    public static class AlphabeticComparator implements Comparator<Friend> {

        @Override
        public int compare(Friend f1, Friend f2) {
            if (f1 == null || f2 == null) {
                throw new NullPointerException("The supplied Friend cannot be null");
            }

            // prefer first name, then last name, then nickname
            String fname1 = f1.getFirstName();
            String lname1 = f1.getLastName();
            String nname1 = f1.getNickname();
            String name1 = fname1;

            if (!StringUtils.hasChars(fname1)) {
                if (StringUtils.hasChars(lname1)) {
                    name1 = lname1;
                } else if (StringUtils.hasChars(nname1)) {
                    name1 = nname1;
                } else {
                    // no name info ... what was the user thinking?!?
                    name1 = "";
                }
            }

            // Same fallback for f2; the two keys are then compared ignoring case, so "alice" and
            // "Alice" compare equal and "bob" sorts after "Alice".
            String fname2 = f2.getFirstName();
            String lname2 = f2.getLastName();
            String nname2 = f2.getNickname();
            String name2 = fname2;

            if (!StringUtils.hasChars(fname2)) {
                if (StringUtils.hasChars(lname2)) {
                    name2 = lname2;
                } else if (StringUtils.hasChars(nname2)) {
                    name2 = nname2;
                } else {
                    // no name info
                    name2 = "";
                }
            }

            // sort case insensitive
            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Orders site users before non-site users and treats friends with the same flag as equal, so a
     * stable sort keeps their existing order; nulls sort after every non-null friend.
     */
    public static class IsSiteUIDComparator implements Comparator<Friend> {

        @Override
        public int compare(Friend f1, Friend f2) {
            // null considered greater than 'true'. This should never happen
            if (f1 == null && f2 == null) {
                return 0;
            } else if (f1 == null) {
                return 1;
            } else if (f2 == null) {
                return -1;
            } else if (f1.isSiteUser() == f2.isSiteUser()) {
                return 0;
            } else if (f1.isSiteUser() == true) {
                return -1; // site users first
            } else {
                return 1;
            }
        }
    }

    @Override
    public String toString() {
        // Debug text with the first, last and nick names, the uid, the site-user flag and the
        // invitation status; null fields print as the word null.
        return "[" + mFirstName + " "
                + mLastName + " '"
                + mNickname + "': " + mUid + " isSiteUid " + mIsSiteUid + " isInvited "
                + mIsInvited + "]";
    }

    public static class NetworkIdentitiy {
        private String mId;
        private SocialProvider mProvider;

        public String getId() {
            return mId;
        }

        public void setId(String mId) {
            this.mId = mId;
        }

        public SocialProvider getProvider() {
            return mProvider;
        }

        public void setProvider(SocialProvider mProvider) {
            this.mProvider = mProvider;
        }
    }

    public enum InvitationStatus {
        NOT_INVITED,
        INVITED,
        INVITING,
        ERROR,
        FOLLOW_TO_UNFOLLOW,
        UNFOLLOW_TO_FOLLOW,
    }
}
