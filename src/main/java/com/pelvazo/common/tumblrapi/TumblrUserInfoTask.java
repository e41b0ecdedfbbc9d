package com.pelvazo.common.tumblrapi;

import android.os.AsyncTask;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.tumblr.TumblrXAuthConsumer;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks Tumblr for the signed-in user's info with the consumer's access pair and lists the user's
 * blog names. Any failure gives a result with success false; callers override onPostExecute.
 */
public class TumblrUserInfoTask extends AsyncTask<Void, Void, TumblrUserInfo> {
    /** Tumblr's API root (TumblrPostTask uses it too); a test points it at this machine. */
    public static String API_BASE = "https://api.tumblr.com/v2/";

    private final TumblrXAuthConsumer mConsumer;

    public TumblrUserInfoTask(TumblrXAuthConsumer consumer) {
        mConsumer = consumer;
    }

    @Override
    protected TumblrUserInfo doInBackground(Void... params) {
        TumblrUserInfo info = new TumblrUserInfo();
        HttpResponse response = null;
        try {
            response = HttpUtils.getHttpClient().execute(mConsumer.getGet(API_BASE + "user/info"));
            if (response.getStatusLine().getStatusCode() / 100 == 2) {
                JSONObject user = new JSONObject(StringUtils.slurp(response.getEntity().getContent()))
                        .getJSONObject("response").getJSONObject("user");
                JSONArray blogs = user.optJSONArray("blogs");
                for (int i = 0; blogs != null && i < blogs.length(); i++) {
                    info.blogNames.add(blogs.getJSONObject(i).getString("name"));
                }
                info.success = true;
            }
        } catch (Exception e) {
            Log.e("TumblrUserInfoTask: user info failed", e);
        } finally {
            HttpUtils.consume(response);
        }
        return info;
    }
}
