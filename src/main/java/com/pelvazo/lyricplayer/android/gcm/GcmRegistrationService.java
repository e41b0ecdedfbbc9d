/*
 * Runs the app's push-notification setup as a state machine saved in preferences. On a check it
 * fetches a service address with GcmGetInfoTask, then sends a GCM register intent that uses that
 * address as sender. When the registration id comes back, it uploads notification preferences with
 * GcmPushSettingsTask and reaches OK. Every state change goes through setState, which saves state,
 * address, id and retry delay to PreferenceTools, cancels tasks that don't match the new state and
 * clears fields the state may not keep. Callers drive it only through the static helpers, and the
 * service stays alive only while an asynchronous step is pending.
 */
package com.pelvazo.lyricplayer.android.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.request.PushSettingsRequest;
import com.pelvazo.common.twapi.task.GcmPushSettingsTask;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.NotificationsAlarmManager;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.util.Locale;

public class GcmRegistrationService extends Service {
    /**
     * Private actions that the static helpers put on explicit intents to this service;
     * onStartCommand dispatches on them.
     */
    private static final String ACTION_BASE = "com.pelvazo.lyricplayer.android.action.";
    private static final String ACTION_CHECK = ACTION_BASE + "CHECK";
    private static final String ACTION_INVALIDATE_REGISTRATION = ACTION_BASE + "INVALIDATE_REGISTRATION";
    private static final String ACTION_UNREGISTERED = ACTION_BASE + "UNREGISTERED";
    private static final String ACTION_UUID_CHANGED = ACTION_BASE + "UUID_CHANGED";
    private static final String ACTION_REGISTRATION_COMPLETED = ACTION_BASE + "REGISTRATION_COMPLETED";
    private static final String ACTION_RETRY_REGISTRATION = ACTION_BASE + "RETRY_REGISTRATION";
   

    /**
     * GCM intent actions and extra names; this class sends REGISTER and UNREGISTER and reads
     * registration_id and error from completion intents.
     */
    static final String ACTION_GCM_REGISTRATION="com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_GCM_RECEIVE="com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_GCM_REGISTER="com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_GCM_UNREGISTER="com.google.android.c2dm.intent.UNREGISTER";
    static final String EXTRA_GCM_UNREGISTERED="unregistered";
    static final String EXTRA_GCM_REGISTRATION_ID="registration_id";
    static final String EXTRA_GCM_ERROR="error";
    static final String EXTRA_GCM_APPLICATION_PENDING_INTENT="app";
    static final String EXTRA_GCM_SENDER="sender";


    /**
     * Error values from the error extra: the first leads to DEVICE_NOT_SUPPORTED, the second to a
     * backoff retry.
     */
    private static final String ERROR_GCM_SERVICE_NOT_AVAILABLE="SERVICE_NOT_AVAILABLE";
    private static final String ERROR_GCM_PHONE_REGISTRATION_ERROR="PHONE_REGISTRATION_ERROR";
    /**
     * Backoff bounds in seconds (120 s up to 21600 s, six hours); each retry doubles the previous
     * delay.
     */
    private static final int DELAY_TIMEOUT_MIN=120;
    private static final int DELAY_TIMEOUT_MAX=21600;
    private static final int DELAY_TIMEOUT_FACTOR=2;
    
    /**
     * Current state; change it only through setState so that it is saved and its side effects run.
     */
    private GcmStatus mState;
    /**
     * Address returned by GcmGetInfoTask, sent as the GCM sender; it is kept only in the
     * registering, waiting, tuning and OK states.
     */
    private String mTWServiceAddress;
    /**
     * GCM registration id, uploaded as deviceToken; it is kept only in TUNING_TW_SERVICE and OK.
     */
    private String mLocalServiceId;
    /**
     * Last retry delay in seconds; it is saved so the backoff keeps growing across restarts of the
     * process.
     */
    private int mLastRegistrationDelay;
    /**
     * Pending network tasks; at most one of each exists, and each is nulled when it is cancelled
     * or finishes.
     */
    private GcmGetInfoTask mInfoTask;
    private GcmPushSettingsTask mPushSettingsTask;

    private LyricPlayerLib getLyricPlayer(){
        return (LyricPlayerLib) getApplication();
    }

    private PreferenceTools getPreferences(){
        return((LyricPlayerLib)getApplication()).getPreferences();
    }
    
    private PelvaZoProtocol getPelvaZoProtocol(){
        return((LyricPlayerLib)getApplication()).getPelvaZoProtocol();
    }

    private PelvaZoAnalytics getAnalytics(){
        return((LyricPlayerLib)getApplication()).getAnalytics();
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        Log.d("GcmRegistrationService::onCreate:");
        
        PreferenceTools preferences=getPreferences();
        // getState returns NOT_INIT when nothing is stored or the stored name is unknown.
        mState=getState(preferences);

        mTWServiceAddress=preferences.getGcmTWServiceAddress();
        mLocalServiceId=preferences.getGcmId();
        mLastRegistrationDelay=preferences.getGcmLastStartDelay();
        
        GcmStatus newSt=mState;
        
        // Normalizes the restored state so it never claims progress its saved fields can't
        // support.
        if(mState==GcmStatus.REGISTERING){
            // deprecated state, start over
            newSt=GcmStatus.NOT_INIT;
        }
        else if(mState==GcmStatus.TUNING_TW_SERVICE||mState==GcmStatus.OK){
            // Tuning and OK need both the address and the id; the registering states below need
            // only the address.
            if(TextUtils.isEmpty(mTWServiceAddress)||TextUtils.isEmpty(mLocalServiceId)){
                newSt=GcmStatus.NOT_INIT;
            }
        }
        else if (mState==GcmStatus.REGISTERING_LOCAL_PUSH||mState==GcmStatus.WAITING_TO_RETRY_REGISTRATION_LOCAL_PUSH){
            if(TextUtils.isEmpty(mTWServiceAddress)){
                newSt=GcmStatus.NOT_INIT;
            }
        }
        // When the state falls back to NOT_INIT, setState clears both fields and saves the result;
        // when the state is unchanged it does nothing.
        setState(newSt);

        Log.d("GcmRegistrationService::onCreate: st="+mState);

        // Tasks from an earlier instance are gone, so only the task-driven states are restarted.
        // REGISTERING_LOCAL_PUSH instead waits for the completion intent.
        switch(mState){
        case GETTING_TW_SERVICE_INFO:
            startGetGcmInfo();
            break;
            
        case TUNING_TW_SERVICE:
            startGcmSettings();
            break;
        }

    }

    @Override
    public void onDestroy(){
        Log.d("GcmRegistrationService::onDestroy: st="+mState);
        // Cancelling stops late callbacks from calling setState on a destroyed service.
        stopGcmSetting();
        stopGetGcmInfo();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg){
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if(intent!=null){
            String action=intent.getAction();
            Log.d("GcmRegistrationService::onStartCommand: a["+action+"] st="+mState+" hu="+getLyricPlayer().getUser_2().hasUuid()+" ex="+AndroidUtils.intentExtrasToStringForLog(intent));
            if(ACTION_REGISTRATION_COMPLETED.equals(action)){
                String id=intent.getStringExtra(EXTRA_GCM_REGISTRATION_ID);
                String error=intent.getStringExtra(EXTRA_GCM_ERROR);
                // A completion that arrives in any other state is ignored, for example after an
                // invalidation has restarted the flow.
                if (mState==GcmStatus.REGISTERING_LOCAL_PUSH){
                    if(!TextUtils.isEmpty(id)){
                        Log.d("GcmRegistrationService::onStartCommand: registered id["+id+"]");
                        mLocalServiceId=id;
                        // Saves the new id at once; startGcmSettings then moves to
                        // TUNING_TW_SERVICE, which keeps it.
                        saveState();
                        startGcmSettings();
                    }
                    else{
                        Log.d("GcmRegistrationService::onStartCommand: registration failed["+error+"]");
                        String desc="GCM Registration Error ["+error+"]["+getStateDescription()+"]";
                        getAnalytics().logBackgroundEvent("GCM", "GCM Error", desc, 0);
                        // A phone error is final, an outage gets backoff, and any other error
                        // waits for the next ACTION_CHECK.
                        if(ERROR_GCM_PHONE_REGISTRATION_ERROR.equals(error)){
                            setState(GcmStatus.DEVICE_NOT_SUPPORTED);
                        }
                        else if (ERROR_GCM_SERVICE_NOT_AVAILABLE.equals(error)){
                            scheduleDelayedRegistrationRetry();
                        }
                        else{
                            setState(GcmStatus.RETRYABLE_ERROR);
                        }
                    }
                    
                }
            }
            else if(ACTION_RETRY_REGISTRATION.equals(action)){
                if(mState==GcmStatus.WAITING_TO_RETRY_REGISTRATION_LOCAL_PUSH){
                    Log.d("GcmRegistrationService::onStartCommand: try to register again");
                    startRegisterGcm();
                }
            }
            else{
                // schedule restarts the flow from fetching info; invalidate also sends a GCM
                // unregister when a registration exists.
                boolean schedule=false;
                boolean invalidate=true;
                if(ACTION_CHECK.equals(action)){
                    // A check restarts only idle or failed states, so an in-progress or OK
                    // registration is left alone.
                    if(mState==GcmStatus.NOT_INIT||mState==GcmStatus.RETRYABLE_ERROR||mState==GcmStatus.UNREGISTERED||mState==GcmStatus.WAITING_TO_RETRY_REGISTRATION_LOCAL_PUSH){
                        schedule=true;
                    }
                }
                else if(ACTION_UUID_CHANGED.equals(action)){
                    // A UUID change always restarts, unregistering first if the device is
                    // registered.
                    schedule=true;
                }
                else if(ACTION_INVALIDATE_REGISTRATION.equals(action)){
                    if(mState==GcmStatus.OK||mState==GcmStatus.TUNING_TW_SERVICE){
                        schedule=true;
                    }
                }
                else if(ACTION_UNREGISTERED.equals(action)){
                    if(mState==GcmStatus.OK||mState==GcmStatus.TUNING_TW_SERVICE){
                        schedule=true;
                        // GCM already reported the unregistration, so no unregister intent is
                        // sent.
                        invalidate=false;
                    }
                }
                if(schedule){
                    if(invalidate&&(mState==GcmStatus.OK||mState==GcmStatus.TUNING_TW_SERVICE)){
                        startUnregisterGcm();
                    }
                    // The flow can't proceed without a user UUID, so it parks in UNREGISTERED
                    // until a UUID change or a check.
                    if(!getLyricPlayer().getUser_2().hasUuid()){
                        setState(GcmStatus.UNREGISTERED);
                    }
                    else{
                        startGetGcmInfo();
                    }
                }
            }
            
        }
        // The service stays sticky only while it waits on a task or on GCM; in every other state
        // it stops at once.
        int res=Service.START_STICKY;
        if(mState!=GcmStatus.GETTING_TW_SERVICE_INFO&&mState!=GcmStatus.REGISTERING_LOCAL_PUSH&&mState!=GcmStatus.TUNING_TW_SERVICE){
            stopSelf();
            res=Service.START_NOT_STICKY;
        }
        return res;
    }

    /**
     * Reads the state from preferences by enum name; a null, empty or unknown name (valueOf
     * throws) yields NOT_INIT.
     */
    private static GcmStatus getState(PreferenceTools preferences){
        String s=null;
        GcmStatus res=null;
        try{
            s=preferences.getGcmStatus();
            if(!TextUtils.isEmpty(s)){
                res=GcmStatus.valueOf(s);
            }
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::getState: failed s["+s+"]", e);
        }
        if(res==null){
            res=GcmStatus.NOT_INIT;
        }
        return res;
    }

    /**
     * Saves all four persistent fields together so that a restart in onCreate sees a consistent
     * snapshot.
     */
    private void saveState(){
        PreferenceTools preferences=getPreferences();
        preferences.setGcmStatus(mState.name());
        preferences.setGcmTWServiceAddress(mTWServiceAddress);
        preferences.setGcmId(mLocalServiceId);
        preferences.setGcmLastStartDelay(mLastRegistrationDelay);
    }
    
    
    /**
     * Does nothing unless the state actually changes, so it neither saves nor cancels tasks when
     * the state is set again.
     */
    private void setState(GcmStatus newSt){
        boolean changed=false;
        GcmStatus wasSt=mState;

        if(mState!=newSt){
            changed=true;
            mState=newSt;
            Log.d("GcmRegistrationService::setState: new.st="+mState+" was.st="+wasSt);
            // Registering and waiting keep the address for the next register intent but drop the
            // id; every other non-OK state drops both.
            if(!(mState==GcmStatus.TUNING_TW_SERVICE||mState==GcmStatus.OK)){
                if(mState==GcmStatus.REGISTERING_LOCAL_PUSH||mState==GcmStatus.WAITING_TO_RETRY_REGISTRATION_LOCAL_PUSH){
                    mLocalServiceId=null;
                }
                else{
                    mTWServiceAddress=null;
                    mLocalServiceId=null;
                }
            }
        }
        if(changed){
            saveState();
            
            // Cancels any task that belongs to a state just left; a task started right before this
            // call survives because its own state is being entered.
            if(!(mState==GcmStatus.GETTING_TW_SERVICE_INFO)){
                stopGetGcmInfo();
            }
            if(!(mState==GcmStatus.TUNING_TW_SERVICE)){
                stopGcmSetting();
            }
            // The notification alarm is refreshed only when OK is entered or left.
            if(wasSt==GcmStatus.OK||mState==GcmStatus.OK){
                NotificationsAlarmManager.updateAlarm(getApplicationContext());
            }
        }
    }
    
    /**
     * Computes the next backoff delay, saves it, arms a one-shot alarm that reaches
     * GcmRetryReceiver, and then waits.
     */
    private void scheduleDelayedRegistrationRetry(){
        Log.d("GcmRegistrationService::scheduleDelayedRegistrationRetry: ");

        // Example: 0 becomes 120, and later calls give 240, 480 and so on up to 15360; the next
        // would be 30720, which is capped at 21600 and then stays there.
        if(mLastRegistrationDelay>=DELAY_TIMEOUT_MAX){
            mLastRegistrationDelay=DELAY_TIMEOUT_MAX;
        }
        else if (mLastRegistrationDelay<DELAY_TIMEOUT_MIN){
            mLastRegistrationDelay=DELAY_TIMEOUT_MIN;
        }
        else{
            mLastRegistrationDelay=Math.min(DELAY_TIMEOUT_FACTOR*Math.max(mLastRegistrationDelay, DELAY_TIMEOUT_MIN), DELAY_TIMEOUT_MAX);
        }
        saveState();
        
        Log.d("GcmRegistrationService::scheduleDelayedRegistrationRetry: delay="+mLastRegistrationDelay+"s");
        Intent retryIntent=new Intent(ACTION_RETRY_REGISTRATION);
        retryIntent.setComponent(new ComponentName(this, GcmRetryReceiver.class));
        // Request code and flags are fixed, so every call yields an equal PendingIntent and
        // AlarmManager.set replaces any earlier retry alarm.
        PendingIntent pi=PendingIntent.getBroadcast(this, 0, retryIntent, 0);
        AlarmManager alarm=(AlarmManager)getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME doesn't wake the device; the 1000L factor makes the millisecond value a
        // long.
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+mLastRegistrationDelay*1000L, pi);

        // Entering the waiting state drops the id but keeps the address used by the retried
        // registration.
        setState(GcmStatus.WAITING_TO_RETRY_REGISTRATION_LOCAL_PUSH);
    }
    
    private void stopGetGcmInfo(){
        if(mInfoTask!=null){
            mInfoTask.cancel();
            mInfoTask=null;
        }
    }

    /**
     * Replaces any running info task and enters GETTING_TW_SERVICE_INFO; setState clears the old
     * address and id.
     */
    private void startGetGcmInfo(){
        Log.d("GcmRegistrationService::startGetGcmInfo:");
        stopGetGcmInfo();
        mInfoTask=new GcmGetInfoTask(getPelvaZoProtocol(), getAnalytics()) {
            @Override
            public void onPostExecute(String addr){
                // Results of a cancelled task are ignored, so a stale task can't move the state.
                if(!isCancelled()){
                    mInfoTask=null;
                    if(TextUtils.isEmpty(addr)){
                        Log.d("GcmRegistrationService::startGetGcmInfo::onPostExecute: failed");
                        setState(GcmStatus.RETRYABLE_ERROR);
                    }
                    else{
                        Log.d("GcmRegistrationService::startGetGcmInfo::onPostExecute: addr["+addr+"]");
                        mTWServiceAddress=addr;
                        // A fresh address resets the backoff, so the first outage after it waits
                        // the minimum 120 s.
                        mLastRegistrationDelay=0;
                        saveState();
                        startRegisterGcm();
                    }
                }
            }
        };
        mInfoTask.execute();
        // setState runs after execute; because the new state is GETTING_TW_SERVICE_INFO, setState
        // doesn't cancel the task just started.
        setState(GcmStatus.GETTING_TW_SERVICE_INFO);
        
    }
    

    private void stopGcmSetting(){
        if(mPushSettingsTask!=null){
            mPushSettingsTask.cancel();
            mPushSettingsTask=null;
        }
    }

    /**
     * Builds the push settings from the notification preferences, posts them with the stored id as
     * device token, and enters TUNING_TW_SERVICE.
     */
    private void startGcmSettings(){
        stopGcmSetting();

        GcmPushSettingsTask.PushSettings ps=new GcmPushSettingsTask.PushSettings();
        PreferenceTools pref=getPreferences();

        // 1 enables a notification type, -1 disables it
        ps.comments=(pref.isNotificationForMySongComments()?1:-1);
        ps.commentReplies=(pref.isNotificationForOtherSongComments()?1:-1);
        ps.fans=(pref.isNotificationForNewMuses()?1:-1);
        ps.likes=(pref.isNotificationForLikes()?1:-1);
        ps.trending=(pref.isNotificationForTrending()?1:-1);
        // Generic notifications have no preference and are always enabled.
        ps.generic=1;
        
        ps.deviceToken=mLocalServiceId;
        ps.locale=Locale.getDefault().toString();
        PelvaZoProtocol protocol=getPelvaZoProtocol();
        PushSettingsRequest petReq=new PushSettingsRequest(protocol, ps, !getLyricPlayer().isReleaseVersion()||protocol.isProfiling());

        mPushSettingsTask=new GcmPushSettingsTask(protocol) {
            
            @Override
            public void onPostExecute(ApiStdResult result){
                if(!isCancelled()){
                    mPushSettingsTask=null;
                    if(result!=null&&result.success){
                        Log.d("GcmRegistrationService::startGcmSettings::onPostExecute: succeeded");
                        setState(GcmStatus.OK);

                        String desc="startGcmSettings ["+getStateDescription()+"]";
                        getAnalytics().logBackgroundEvent("GCM", "GCM Success", desc, 0);

                        // OK is final for this run, so the service stops itself.
                        stopSelf();
                    }
                    else{
                        Log.d("GcmRegistrationService::startGcmSettings::onPostExecute: failed: r="+(result!=null?"err="+result.errorCode+" msg["+result.message+"]":"null"));
                        // Drops the GCM registration whose settings were not accepted;
                        // RETRYABLE_ERROR then lets a later check start over.
                        startUnregisterGcm();

                        String desc="startGcmSettings ["+getStateDescription()+"]";
                        getAnalytics().logBackgroundEvent("GCM", "GCM Error", desc, 0);

                        setState(GcmStatus.RETRYABLE_ERROR);
                    }
                }
            }
        };
        mPushSettingsTask.execute(petReq);
        setState(GcmStatus.TUNING_TW_SERVICE);
    }
    
    
    /**
     * Sends the GCM register intent and waits for ACTION_REGISTRATION_COMPLETED; if startService
     * throws, the flow ends in RETRYABLE_ERROR.
     */
    private void startRegisterGcm(){
        Log.d("GcmRegistrationService::startRegisterGcm: ");
        try{
            Intent regIntent=new Intent(ACTION_GCM_REGISTER);
            // The broadcast PendingIntent goes in the app extra so GCM can identify the calling
            // package.
            regIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            regIntent.putExtra("sender", mTWServiceAddress);
            startService(regIntent);
            setState(GcmStatus.REGISTERING_LOCAL_PUSH);
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::startRegisterGcm: startService failed", e);

            String desc="startRegisterGcm ["+getStateDescription()+"]";
            getAnalytics().logBackgroundEvent("GCM", "GCM Error", desc, 0);

            setState(GcmStatus.RETRYABLE_ERROR);
        }
    }

    
    /**
     * Sends the GCM unregister intent; a failure is only logged and doesn't change the state.
     */
    private void startUnregisterGcm(){
        try{
            Intent regIntent=new Intent(ACTION_GCM_UNREGISTER);
            regIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            startService(regIntent);
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::startUnregisterGcm: startService failed", e);
        }
    }

    /**
     * Text for the analytics events, holding the state and both persistent fields.
     */
    private String getStateDescription(){
        String desc="State: "+mState.name();
        desc+=", TWServiceAddress: "+mTWServiceAddress;
        desc+=", LocalServiceID: "+mLocalServiceId;
        return desc;
    }
    
    /**
     * An explicit component makes these private actions reach this service only.
     */
    private static Intent getStartIntent(Context context, String action){
        Intent res=new Intent(action);
        res.setComponent(new ComponentName(context, GcmRegistrationService.class));
        return res;
    }
    
    /**
     * Each helper below catches startService failures and logs them, so callers never see an
     * exception.
     */
    public static void scheduleCheck(Context context){
        try{
            context.startService(getStartIntent(context, ACTION_CHECK));
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::scheduleCheck: startService failed", e);
        }
    }

    public static void scheduleInvalidateRegistration(Context context){
        try{
            context.startService(getStartIntent(context, ACTION_INVALIDATE_REGISTRATION));
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::scheduleInvalidateRegistration: startService failed", e);
        }
    }
    
    public static void scheduleRetryRegistration(Context context){
        try{
            context.startService(getStartIntent(context, ACTION_RETRY_REGISTRATION));
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::scheduleRetryRegistration: startService failed", e);
        }
    }

    public static void notifyUuidChanged(Context context){
        try{
            context.startService(getStartIntent(context, ACTION_UUID_CHANGED));
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::notifyUuidChanged: startService failed", e);
        }
    }

    public static void notifyUnregistered(Context context){
        try{
            context.startService(getStartIntent(context, ACTION_UNREGISTERED));
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::notifyUnregistered: startService failed", e);
        }
    }

    /**
     * Carries the GCM result to onStartCommand; an empty id with an error value means the
     * registration failed.
     */
    public static void notifyRegistrationCompleted(Context context, String id, String error){
        try{
            Intent i=getStartIntent(context, ACTION_REGISTRATION_COMPLETED);
            i.putExtra(EXTRA_GCM_REGISTRATION_ID, id);
            i.putExtra(EXTRA_GCM_ERROR, error);
            context.startService(i);
        }
        catch(Exception e){
            Log.e("GcmRegistrationService::notifyRegistrationCompleted: startService failed", e);
        }
    }

    
    /**
     * Reads the saved state directly, so it works while the service isn't running.
     */
    public static boolean isOk(Context context){
        return getState(new PreferenceTools(context))==GcmStatus.OK;
    }

}
