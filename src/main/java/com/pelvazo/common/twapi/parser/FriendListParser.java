/*
 * Builds a FriendListResponse from a social-contacts reply by attaching listeners to the element
 * tree that ApiResultParser passes to onRootElement. The provider flags under providers add
 * Facebook or Twitter to the response's provider list. Each contact under contacts/registered or
 * contacts/anonymous starts a new Friend, which its start listener appends to the response and
 * stores in the shared friend field. The child listeners for picture, names, handle, follow flags
 * and identities then write into that Friend. Because every child listener writes to whatever
 * friend holds at that moment, those children depend on the element paths placing them inside a
 * contact node.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.FriendListResponse;

import java.util.ArrayList;

/**
 * This parses the response of getsocialcontacts - it cares about getting friends (name, network and handle) only
 */
public final class FriendListParser extends ApiResultParser {

    /**
     * Initialized once per parser, and createResult wraps this same instance on every call, so
     * friends and providers added through getResult all collect in this one object.
     */
    private FriendListResponse response = new FriendListResponse(new ArrayList<Friend>());

    /**
     * A friend that is currently parsed.
     */
    Friend friend;

    @Override
    protected Object createResult() {
        // The listeners cast getResult back to ApiResult<FriendListResponse>, so this type must
        // stay in step with those casts.
        return new ApiResult<FriendListResponse>(response);
    }

    @Override
    protected void onRootElement(RootElement contentRoot) {
        // Paths are relative to the root that ApiResultParser supplies, and getChild matches only
        // direct children, so a contact anywhere other than contacts/registered/contact or
        // contacts/anonymous/contact is ignored.
        Element providers = contentRoot.getChild("providers");
        Element fbProvider = providers.getChild("facebook");
        Element twProvider = providers.getChild("twitter");
        Element contacts = contentRoot.getChild("contacts");
        Element registered = contacts.getChild("registered");
        Element anonymous = contacts.getChild("anonymous");
        Element registeredContact = registered.getChild("contact");
        Element registeredHandle = registeredContact.getChild("handle");
        Element registeredFollower = registeredContact.getChild("follower");
        Element registeredFollowing = registeredContact.getChild("following");
        Element registeredProfilePic = registeredContact.getChild("profile_pic");
        Element registeredNickname = registeredContact.getChild("nickname");
        Element registeredFirstname = registeredContact.getChild("first_name");
        Element registeredLastname = registeredContact.getChild("last_name");
        // Both contact kinds have identities/provider, but handle, follower and following are
        // wired only for registered contacts, so anonymous friends never receive those values
        // here.
        Element registeredIdentities = registeredContact.getChild("identities");
        Element registeredProvider = registeredIdentities.getChild("provider");
        Element anonymousContact = anonymous.getChild("contact");
        Element anonymousProfilePic = anonymousContact.getChild("profile_pic");
        Element anonymousNickname = anonymousContact.getChild("nickname");
        Element anonymousFirstname = anonymousContact.getChild("first_name");
        Element anonymousLastname = anonymousContact.getChild("last_name");
        Element anonymousIdentities = anonymousContact.getChild("identities");
        Element anonymousProvider = anonymousIdentities.getChild("provider");

        fbProvider.setEndTextElementListener(new FacebookProviderEndListener(this));

        twProvider.setEndTextElementListener(new TwitterProviderEndListener(this));

        // The contact start listeners must run before any child listener reads parent.friend; SAX
        // delivers a contact's start before the events of its children, which preserves that
        // order.
        anonymousContact.setStartElementListener(new AnonymousContactStartListener(this));

        registeredContact.setStartElementListener(new RegisteredContactStartListener(this));

        // A single listener object per field serves both contact kinds because each writes to
        // parent.friend; IdentityListener keeps its Identity between start and end, and provider
        // nodes under this path cannot overlap.
        PicEndListener picListener = new PicEndListener(this);
        anonymousProfilePic.setEndTextElementListener(picListener);
        registeredProfilePic.setEndTextElementListener(picListener);

        NicknameEndListener nicknameListener = new NicknameEndListener(this);
        anonymousNickname.setEndTextElementListener(nicknameListener);
        registeredNickname.setEndTextElementListener(nicknameListener);

        FirstNameEndListener firstnameListener = new FirstNameEndListener(this);
        anonymousFirstname.setEndTextElementListener(firstnameListener);
        registeredFirstname.setEndTextElementListener(firstnameListener);

        LastNameEndListener lastnameListener = new LastNameEndListener(this);
        anonymousLastname.setEndTextElementListener(lastnameListener);
        registeredLastname.setEndTextElementListener(lastnameListener);

        IdentityListener identityListener = new IdentityListener(this);
        anonymousProvider.setTextElementListener(identityListener);
        registeredProvider.setTextElementListener(identityListener);

        registeredFollowing.setEndTextElementListener(new FollowingEndListener(this));
        registeredFollower.setEndTextElementListener(new FollowerEndListener(this));

        registeredHandle.setTextElementListener(new HandleTextListener(this));
    }
}
