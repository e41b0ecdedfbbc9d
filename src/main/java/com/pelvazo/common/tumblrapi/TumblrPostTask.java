/*
 * Collects the image URL and whichever of caption, link and tags were set into a form, sends it as
 * a POST signed by the consumer to the blog's post endpoint under TumblrUserInfoTask.API_BASE, and
 * returns the reply's status code. The setters have to be called before execute, because
 * doInBackground reads the fields on the worker thread.
 */
package com.pelvazo.common.tumblrapi;

import android.os.AsyncTask;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.tumblr.TumblrXAuthConsumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a photo (by its URL) with caption, click-through link and tags to the user's Tumblr blog.
 * The result is the HTTP status code (201 when the post was created), or -1 when no response came.
 */
public class TumblrPostTask extends AsyncTask<Void, Void, Integer> {
    private final TumblrXAuthConsumer mConsumer;
    private final String mBlogName;
    private final String mImageUrl;
    private String mCaption;
    private String mLink;
    private List<String> mTags;

    public TumblrPostTask(TumblrXAuthConsumer consumer, String blogName, String imageUrl) {
        mConsumer = consumer;
        mBlogName = blogName;
        mImageUrl = imageUrl;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Type and source are always sent, and the optional fields follow them.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("type", "photo"));
        form.add(new BasicNameValuePair("source", mImageUrl));
        // A caption, link or tag list that was never set is left out of the form rather than sent
        // empty.
        if (mCaption != null) {
            form.add(new BasicNameValuePair("caption", mCaption));
        }
        if (mLink != null) {
            form.add(new BasicNameValuePair("link", mLink));
        }
        if (mTags != null) {
            // The whole tag list goes as one tags field, joined by StringUtils.implode with a
            // comma as separator.
            form.add(new BasicNameValuePair("tags", StringUtils.implode(mTags, ",")));
        }
        // Starts as null so that the finally block still has a value to pass when execute throws
        // before any response exists.
        HttpResponse response = null;
        try {
            // For blog name "foo" the URL is API_BASE + "blog/foo.tumblr.com/post".
            response = HttpUtils.getHttpClient().execute(
                    mConsumer.getPost(TumblrUserInfoTask.API_BASE + "blog/" + mBlogName + ".tumblr.com/post", form));
            return response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("TumblrPostTask: post failed", e);
            // Any exception, whether from signing, sending or reading the status, ends as -1
            // instead of a status code.
            return -1;
        } finally {
            HttpUtils.consume(response);
        }
    }
}
