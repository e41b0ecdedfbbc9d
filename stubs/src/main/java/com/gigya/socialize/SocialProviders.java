// Stand-in for the social providers' sign-in pages and for Gigya's store of social accounts
// (com.gigya.socialize; no registry serves this API, and sign-in services are not rebuilt). A
// provider's users are added with addUser (id, nickname, linked site UID, friends). signIn plays
// the provider page that the SDK's socialize.login URL opens: the user with the given id signs in
// there, and the page ends at the URL's redirect_uri with a new access token. ApiRequest answers
// the socialize calls about that token's account (or about the account a server names by UID)
// from here.
package com.gigya.socialize;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SocialProviders {
    static final class Account {
        String provider, id, nickname, siteUID;
        final List<String> friends = new ArrayList<String>();

        String uid() { return siteUID != null ? siteUID : "_gid_" + provider + "_" + id; }

        GSObject user() {
            GSObject identity = new GSObject();
            identity.put("provider", provider);
            identity.put("providerUID", id);
            identity.put("nickname", nickname);
            GSArray identities = new GSArray();
            identities.add(identity);
            GSObject user = new GSObject();
            user.put("UID", uid());
            user.put("isSiteUID", siteUID != null);
            user.put("nickname", nickname);
            user.put("identities", identities);
            return user;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, Account> sessions = new HashMap<String, Account>();
    private static int issued;

    private SocialProviders() {}

    /**
     * Adds a user of a provider ("facebook", "twitter", "tumblr"), the site UID its Gigya account is
     * linked to (null for none yet) and the ids of its friends there.
     */
    public static synchronized void addUser(String provider, String id, String nickname, String siteUID, String... friendIds) {
        Account account = new Account();
        account.siteUID = siteUID;
        account.provider = provider;
        account.id = id;
        account.nickname = nickname;
        for (String friend : friendIds) account.friends.add(friend);
        accounts.put(provider + ":" + id, account);
    }

    /** The provider page of loginUrl, where the provider's user id signs in: the URL it ends at. */
    public static synchronized String signIn(String loginUrl, String id) {
        GSObject query = new GSObject();
        query.parseQueryString(URI.create(loginUrl).getRawQuery());
        Account account = accounts.get(query.getString("x_provider", "").toLowerCase() + ":" + id);
        if (account == null) throw new IllegalArgumentException("no such user at this provider: " + id);
        String token = "gs" + (++issued);
        sessions.put(token, account);
        return query.getString("redirect_uri", "") + "#access_token=" + token + "&expires_in=3600";
    }

    /** The answer to a call about an account, or null when the method is not one of these. */
    static synchronized SocializeResponse answer(String method, String token, GSObject params, Logger logger) {
        if (!method.matches("socialize\\.(getUserInfo|setUID|getFriendsInfo|logout)")) return null;
        Account account = sessions.get(token);
        for (Account a : accounts.values()) {
            if (account == null && params != null && a.uid().equals(params.getString("UID", null))) account = a;
        }
        if (account == null) return new SocializeResponse(method, params, 403005, null, logger);
        GSObject data = new GSObject();
        if (method.endsWith("getUserInfo")) {
            data = account.user();
        } else if (method.endsWith("setUID")) {
            account.siteUID = params.getString("siteUID", null);
        } else if (method.endsWith("getFriendsInfo")) {
            GSArray friends = new GSArray();
            for (String id : account.friends) {
                Account friend = accounts.get(account.provider + ":" + id);
                if (friend != null) friends.add(friend.user());
            }
            data.put("friends", friends);
        } else {
            sessions.remove(token);
        }
        return new SocializeResponse(method, params, 0, data, logger);
    }
}
