/*
 * Assigns the user to A/B test groups, keeps those assignments in the private "ab_test"
 * preferences, and reports impressions and conversions to analytics labelled with the stored
 * group. Each experiment uses two keys: its name plus "value" for the group, and its name plus
 * "date" for the assignment time in milliseconds. ExperimentFetch downloads each experiment's
 * group distribution, reassigns the user when the experiment started after the stored assignment,
 * and merges the results into mExperiments on the UI thread. getAvailableExperiment reads that
 * cache first and otherwise rebuilds an experiment from the stored group alone.
 */
package com.pelvazo.lyricplayer.android.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.diagnostics.ExceptionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ABExperimentManager {

    private PelvaZoAnalytics mAnalytics;
    private ExperimentFetch mFetchTask;
    private Context mAppContext;
    private SharedPreferences mPreferences;
    /**
     * Key example: experiment "placeholder" uses "placeholdervalue" and "placeholderdate".
     * ABExperimentName.toString returns its name, so concatenating the enum gives the same keys as
     * concatenating getName().
     */
    public static final String SP_VALUE_SUFFIX = "value";
    public static final String SP_DATE_SUFFIX = "date";

    /**
     * Keyed by experiment name; filled by ExperimentFetch.onPostExecute and emptied by
     * resetAllGroups.
     */
    private Map<String, ABExperiment> mExperiments;

    public ABExperimentManager(Context appContext, PelvaZoAnalytics analytics) {
        mAnalytics = analytics;
        mAppContext = appContext;
        mExperiments = new Hashtable<String, ABExperiment>();
    }

    /**
     * The first call picks a uniform index in 0..groups-1 as a string and stores it with the
     * current time; later calls return the stored value. For groups = 3 the result is "0", "1" or
     * "2". groups must be positive, or Random.nextInt throws.
     */
    public String getExperimentGroup(String name, int groups) {
        SharedPreferences sp = getTestPreferences();
        String result;
        if (sp.getString(name + SP_VALUE_SUFFIX, null) == null) {
            result = getTestGroup(groups);
            sp.edit()
                    .putString(name + SP_VALUE_SUFFIX, result)
                    .putLong(name + SP_DATE_SUFFIX, System.currentTimeMillis())
                    .commit();
        } else {
            result = sp.getString(name + SP_VALUE_SUFFIX, getTestGroup(groups));
        }

        return result;
    }
    public ABExperiment getAvailableExperiment(ABExperimentName experimentName) {
        ABExperiment exp = mExperiments.get(experimentName.getName());
        if (exp == null) {
            // The rebuilt experiment has no groups and a start date of 0, and it is not added to
            // the cache.
            return unarchiveExperiment(experimentName);
        } else {
            return exp;
        }

    }
    public void resetAllGroups() {
        //remove all preferences for group sessions
        SharedPreferences.Editor edit = getTestPreferences().edit();
        // Iterates a getAll snapshot and queues every removal on one editor, so value and date
        // keys of all experiments go in a single commit.
        for(String key: getTestPreferences().getAll().keySet()) {
            edit.remove(key);
        }
        edit.commit();

        //clear cached experiments before fetching again
        mExperiments.clear();
        fetchExperiments();
    }

    public void postConversion(String name, int step, String label) {
        // Step 0 logs the action "conversion"; any other step is appended, so step 2 logs
        // "conversion_2". The label is whatever the caller passes, and the value is always 0.
        if (step == 0) {
            mAnalytics.logEvent(name, "conversion", label, 0L);
        } else {
            mAnalytics.logEvent(name, "conversion_" + step, label, 0L);
        }
    }
    public void postConversion(String experimentName, String converstionName) {
        // The conversion name becomes the analytics label, at step 0.
        this.postConversion(experimentName, 0, converstionName);
    }

    public void postConversion(ABExperimentName experimentName) {
        postConversion(experimentName, 0);
    }

    /**
     * Here the label is the stored group, so nothing is logged for a user who was never assigned
     * to this experiment.
     */
    public void postConversion(ABExperimentName experimentName, int step) {
        //get id
        String testId = getTestPreferences().getString(experimentName+SP_VALUE_SUFFIX, null);
        if (testId != null) {
            if (step == 0) {
                mAnalytics.logEvent(experimentName.getName(), "conversion", testId, 0L);
            } else {
                mAnalytics.logEvent(experimentName.getName(), "conversion_" + step, testId, 0L);

            }
        }
    }

    public void postImpression(ABExperimentName experimentName) {
        //get id
        String testId = getTestPreferences().getString(experimentName+SP_VALUE_SUFFIX, null);
        //post impression
        if (testId != null) {
            // Logged only when a group is stored, with that group as the label.
            mAnalytics.logEvent(experimentName.getName(), "impression", testId, 0L);
        }
    }

    private ABExperiment unarchiveExperiment(ABExperimentName experimentName) {
        // Returns null when no group was ever stored for this experiment.
        String activeGroup = getTestPreferences().getString(experimentName.getName()+SP_VALUE_SUFFIX, null);
        if (activeGroup != null) {
            return new ABExperiment(experimentName, activeGroup);
        } else {
            return null;
        }
    }

    public void onStart() {
        fetchExperiments();
    }

    public void onDestroy() {
        if (mFetchTask != null) {
            // Cancelling stops the background loop before the next experiment and makes
            // onPostExecute skip its merge.
            mFetchTask.cancel();
            mFetchTask = null;
        }
    }

    private String getTestGroup(int proportions) {
        // Seeding with the clock means two picks in the same millisecond return the same index.
        Random rand = new Random(System.currentTimeMillis());
        int i = rand.nextInt(proportions);
        return String.valueOf(i);
    }

    private void fetchExperiments() {
    }

    private SharedPreferences getTestPreferences() {
        // Opened once and reused; mAppContext must have been set by the constructor.
        if (mPreferences == null) {
            mPreferences = mAppContext.getSharedPreferences("ab_test", Context.MODE_PRIVATE);
        }
        return mPreferences;
    }
    /**
     * Same as the enum variant, but keyed by a raw name string.
     */
    public void postImpression(String name) {
        String testId = getTestPreferences().getString(name+SP_VALUE_SUFFIX, null);
        //post impression
        if (testId != null) {
            mAnalytics.logEvent(name, "impression", testId, 0L);
        }

    }
    /**
     * The argument serves both as the preferences key prefix and as the analytics category.
     */
    public void postConversion(String convertedTo) {
        //get id
        String testId = getTestPreferences().getString(convertedTo+SP_VALUE_SUFFIX, null);
        if (testId != null) {
            mAnalytics.logEvent(convertedTo, "conversion", testId, 0L);
        }
    }

    /**
     * Static nested task that reaches the manager through mManager and writes its mExperiments and
     * mFetchTask when it completes.
     */
    @SuppressLint("SimpleDateFormat")
    static class ExperimentFetch
    extends AbsAsyncTask<Void, Void, Hashtable<String, ABExperiment>> {

        private ABExperimentManager mManager;
        private PelvaZoAnalytics mAnalytics;
        private SharedPreferences mPreferences;

        public ExperimentFetch(ABExperimentManager manager, PelvaZoAnalytics analytics, SharedPreferences preferences) {
            mManager = manager;
            mAnalytics = analytics;
            mPreferences = preferences;
        }

        @Override
        protected Hashtable<String, ABExperiment> doInBackground(Void... params) {
            // Experiments are fetched one after another. A cancel between fetches returns null,
            // and a failed fetch is simply left out of the map.
            Hashtable<String, ABExperiment> result = new Hashtable<String, ABExperiment>();
            for (ABExperimentName abExp : ABExperimentName.values()){
                if (isCancelled()){
                    return null;
                }
                ABExperiment exp = fetchExperiment(abExp);
                if (exp != null ) {
                    result.put(abExp.getName(), exp);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Hashtable<String, ABExperiment> result) {
            if (!isCancelled()) {
                // The segment lists every fetched experiment as name:group with a trailing comma,
                // for example "placeholder:1,".
                StringBuilder segment = new StringBuilder();
                for(Map.Entry<String, ABExperiment> exp : result.entrySet()) {
                    segment.append(exp.getKey());
                    segment.append(":");
                    segment.append(exp.getValue().getActiveGroupName());
                    segment.append(",");
                }
                // property slot for the A/B testing segment
                mAnalytics.logProperty(2, segment.toString());
                // putAll overwrites cached entries with the same name; experiments that failed to
                // fetch keep any old entry.
                mManager.mExperiments.putAll(result);
                mManager.mFetchTask = null;
            }
        }

        private ABExperiment fetchExperiment(ABExperimentName experimentName) {
            // 0 when no assignment is stored, so any parsed start date after 0 forces a new pick.
            long date = mPreferences.getLong(experimentName + SP_DATE_SUFFIX, 0L);
            // The group name starts null and is filled in below, either from a new pick or from
            // preferences.
            final ABExperiment result = new ABExperiment(experimentName, null);
            HttpGet httpGet = new HttpGet("http://api.lyrics.example/science/distributions/smpa/" + experimentName + ".xml");
            HttpResponse response = null;
            try {
                response = HttpUtils.getHttpClient().execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                // Any status other than 200 skips parsing, leaving no groups and mStartDate at 0,
                // so only a stored group can be used.
                if (statusLine.getStatusCode() == 200) {
                    RootElement root = new RootElement("",
                    "groups");
                    root.setStartElementListener(new StartElementListener() {

                        @Override
                        public void start(Attributes attributes) {
                            String dateString = attributes.getValue("date");
                            try {
                                // The date is parsed in the default time zone as midnight of that
                                // day. A ParseException is logged and leaves mStartDate at 0.
                                result.mStartDate = new SimpleDateFormat("yyyy-MM-dd")
                                .parse(dateString)
                                .getTime();
                            } catch (ParseException e) {
                                Log.e("Error parsing date", e);
                                ExceptionHandler.logHandledException(e);
                            }

                        }
                    });

                    // Each group element carries its name as an attribute and its proportion as
                    // text.
                    Element group = root.getChild("group");
                    group.setTextElementListener(new TextElementListener() {

                        private ABGroup mGroup;

                        @Override
                        public void start(Attributes attributes) {
                            String name = attributes.getValue("name");
                            mGroup = new ABGroup(name);
                        }

                        @Override
                        public void end(String body) {
                            // The body must parse as a float, such as "0.25"; any other text
                            // throws, and the outer catch then returns null for this experiment.
                            mGroup.setProportion(Float.parseFloat(body));
                            result.addGroup(mGroup);
                        }
                    });

                    // Set before createXMLReader so the factory picks the xmlpull SAX2 driver.
                    System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

                    XMLReader readerSax = XMLReaderFactory.createXMLReader();
                    readerSax.setContentHandler(root.getContentHandler());
                    InputSource source = new InputSource(response.getEntity()
                            .getContent());

                    readerSax.parse(source);
                }
                // ## now we have group and the start time, find out if we should switch groups.
                if (date < result.mStartDate) {
                    //fetch new group
                    result.mGroupName = getTestGroup(result.getGroups());
                    //store group and date in sharedPreferences
                    mPreferences.edit()
                    .putString(experimentName + SP_VALUE_SUFFIX, result.mGroupName)
                    .putLong(experimentName + SP_DATE_SUFFIX, System.currentTimeMillis())
                    .commit();
                    // Reached only after a reassignment, when the stored date is older than the
                    // parsed start. For example, a stored date of 1000 ms and a start of 5000 ms
                    // give a fresh pick saved with the current time. The impression then reads the
                    // group just committed.
                    if (experimentName.getPostImpressionOnFetch()){
                        mManager.postImpression(experimentName);
                    }
                } else {
                    // Otherwise the stored group is kept. If none exists, a weighted pick is made
                    // but not saved, so the next fetch may pick again.
                    result.mGroupName = mPreferences.getString(experimentName + SP_VALUE_SUFFIX, null);
                    if (result.mGroupName == null) {
                        // With no parsed groups this pick finds no match and throws, and the catch
                        // turns that into a null result.
                        result.mGroupName = getTestGroup(result.getGroups());
                    }
                }


            } catch (Exception e) {
                // Any failure, from the request through parsing or picking, drops this experiment
                // from the result.
                ExceptionHandler.logHandledException(e);
                Log.e("Error fetch post button stuffs", e);
                return null;
            } finally {
                // The response is consumed whether the fetch succeeded or failed.
                HttpUtils.consume(response);
            }

            return result;
        }

        /**
         * Weighted pick over cumulative proportions: the loop stops once the running total passes
         * rand and keeps the last group reached. With A = 0.5 and B = 0.5, rand 0.3 gives A and
         * rand 0.7 gives B. If all proportions sum below rand, the last group is chosen.
         */
        private String getTestGroup(List<ABGroup> groups) {
            ABGroup match = null;
            float rand = new Random().nextFloat();

            float itemCount = 0f;
            for (ABGroup g : groups) {
                if (itemCount > rand) {
                    break;
                }
                match = g;
                itemCount += g.getProportion();
            }
            return match.getName();
        }

    }
}
