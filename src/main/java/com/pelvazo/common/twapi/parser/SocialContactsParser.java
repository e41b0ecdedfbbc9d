/*
 * Builds a SocialContactsResult from a social contacts XML response by registering android.sax
 * listeners on the element tree under the root. Flags under providers add FACEBOOK or TWITTER to
 * the result's providers. Each contact element, registered or anonymous, appends a new Friend to
 * the result's friend list. Child element listeners then fill whichever Friend was appended last
 * through the shared mCurrentFriend field, which relies on SAX firing a contact's start tag before
 * any of its children.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.SocialContactsResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads the social contacts result
 */
public class SocialContactsParser extends ApiXmlRootParser<SocialContactsResult>
{
	/**
	 * Created once with the parser and never replaced here, so createResultInstance always wraps
	 * this same object and every parsed contact lands in its friend list.
	 */
	private SocialContactsResult mResult = new SocialContactsResult(new ArrayList<Friend>());
	/**
	 * The Friend of the contact element being read; every child listener writes into it, so a
	 * contact start listener must set it before they fire.
	 */
	private Friend mCurrentFriend;
	
	@Override
	protected ApiResult<SocialContactsResult> createResultInstance()
	{
		return new ApiResult<SocialContactsResult>(mResult);
	}
	
	@Override
	protected void setRootChilds(RootElement root)
	{
        // Elements not reached through these getChild paths get no listener, so their content is
        // skipped.
        Element providers = root.getChild("providers");
        Element provFacebook = providers.getChild("facebook");
        Element provTwitter = providers.getChild("twitter");
        
        Element contacts = root.getChild("contacts");
        
        Element registered = contacts.getChild("registered");
        Element anons = contacts.getChild("anonymous");

        Element regContact = registered.getChild("contact");
        
        Element regHandle = regContact.getChild("handle");
        Element regFollower = regContact.getChild("follower");
        Element regFollowing = regContact.getChild("following");
        
        Element regPic = regContact.getChild("profile_pic");
        
        Element regNick = regContact.getChild("nickname");
        Element regFirstName = regContact.getChild("first_name");
        Element regLastName = regContact.getChild("last_name");
        
        Element regIdents = regContact.getChild("identities");
        Element regIdentProvider = regIdents.getChild("provider");

        Element anonContact = anons.getChild("contact");
        
        Element anPic = anonContact.getChild("profile_pic");
        
        Element anNick = anonContact.getChild("nickname");
        Element anFirstName = anonContact.getChild("first_name");
        Element anLastName = anonContact.getChild("last_name");

        Element anIdents = anonContact.getChild("identities");
        Element anIdentProvider = anIdents.getChild("provider");
        
    	final EndTextElementListener facebookLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				// Boolean.parseBoolean accepts only "true" ignoring case, so "TRUE" adds FACEBOOK
				// while "1", "yes" or an empty body leave it out.
				if (Boolean.parseBoolean(body))
				{
					getResult().getResultData().getProviders().add(SocialProvider.FACEBOOK);
				}
			}
    	};
    	provFacebook.setEndTextElementListener(facebookLis);

    	final EndTextElementListener twitterLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				if (Boolean.parseBoolean(body))
				{
					getResult().getResultData().getProviders().add(SocialProvider.TWITTER);
				}
			}
    	};
    	provTwitter.setEndTextElementListener(twitterLis);

    	final StartElementListener anonFriendLis = new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mCurrentFriend = new Friend();
				// The Friend is appended at the start tag, before any of its fields are read, so
				// it is in the list even if the contact has no child elements.
				getResult().getResultData().getFriends().add(mCurrentFriend);
				mCurrentFriend.setIsSiteUser(false);
			}
    	};
    	anonContact.setStartElementListener(anonFriendLis);

    	final StartElementListener regFriendLis = new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mCurrentFriend = new Friend();
				getResult().getResultData().getFriends().add(mCurrentFriend);
				mCurrentFriend.setIsSiteUser(true);
			}
    	};
    	regContact.setStartElementListener(regFriendLis);

    	// Pic
    	final EndTextElementListener picLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mCurrentFriend.setPhotoURL(body);
			}
    	};
    	// One listener serves both contact kinds because it writes to mCurrentFriend rather than
    	// to a fixed target.
    	anPic.setEndTextElementListener(picLis);
    	regPic.setEndTextElementListener(picLis);
    	
    	// nick
    	final EndTextElementListener nickLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mCurrentFriend.setNickname(body);
			}
    	};
    	anNick.setEndTextElementListener(nickLis);
    	regNick.setEndTextElementListener(nickLis);
    	
    	// firstname
    	final EndTextElementListener fNameLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mCurrentFriend.setFirstName(body);
			}
    	};
    	anFirstName.setEndTextElementListener(fNameLis);
    	regFirstName.setEndTextElementListener(fNameLis);
    	
    	// lastname
    	final EndTextElementListener lNameLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mCurrentFriend.setLastName(body);
			}
    	};
    	anLastName.setEndTextElementListener(lNameLis);
    	regLastName.setEndTextElementListener(lNameLis);

    	// network identity
    	final TextElementListener identLis = new TextElementListener()
		{
			// Shared by the anonymous and registered identity elements; start replaces it and end
			// completes it, which holds because provider elements do not nest.
			Friend.NetworkIdentitiy mIdent;
			@Override
			public void start(Attributes attributes)
			{
				mIdent = new Friend.NetworkIdentitiy();
				SocialProvider p = SocialProvider
						.getProviderWithName(attributes.getValue("type"));
				// When the type maps to no provider, mIdent is still created so end can set its
				// id, but that identity is never added to the friend.
				if (p != null)
				{
					mIdent.setProvider(p);
					mCurrentFriend.getIdentities().add(mIdent);
				}
				else
				{
					Log.w("GetSocialContactsParser: Network type unknown for identity of "
							+ mCurrentFriend);
				}
			}
			@Override
			public void end(String body)
			{
				mIdent.setId(body);
			}
    	};
    	anIdentProvider.setTextElementListener(identLis);
    	regIdentProvider.setTextElementListener(identLis);
    	
    	// Following
    	final EndTextElementListener followingLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				// The following element maps to the muse flag and follower to the fan flag; both
				// parse like the provider flags, so any body other than "true" gives false.
				mCurrentFriend.setIsMuse(Boolean.parseBoolean(body));
			}
    	};
    	regFollowing.setEndTextElementListener(followingLis);

    	// Follower
    	final EndTextElementListener followerLis = new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mCurrentFriend.setIsFan(Boolean.parseBoolean(body));
			}
    	};
    	regFollower.setEndTextElementListener(followerLis);    	

    	// TW handle
    	final TextElementListener handleLis = new TextElementListener()
		{
			@Override
			public void end(String body)
			{
				mCurrentFriend.setTwHandle(body);
			}

			@Override
			public void start(Attributes attributes)
			{
                // Only registered contacts have a handle element; the uuid comes from the
                // attribute at the start tag and the handle from the text at the end tag.
                mCurrentFriend.setTwUuid(attributes.getValue("uuid"));
			}
    	};
    	regHandle.setTextElementListener(handleLis);
	}

}
