/*
 * Runs a social-network login, or adds a social connection to the signed-in account, as a state
 * machine. The state lives in a State enum, and the shared OperationState holds the step results.
 * processState moves through the states that need no waiting, then starts one asynchronous step
 * and parks in a waiting state. When a result arrives, onOperationEvent reads operation.event,
 * picks the next state, clears the per-event fields and calls processState again. Terminal states
 * report a result through sendResultCode and remove the dialog. The static pendingOperation
 * carries an unfinished operation across a destroy and recreate, so an event recorded in between
 * is still handled by the next instance.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.gigya.Identity;
import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.task.AccountTask;
import com.pelvazo.common.twapi.task.PaidUserTask;
import com.pelvazo.common.twapi.task.UserInfoTransferTask;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.GigyaTool;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;

public class LoginSocialDialog extends AbsDialogFragment implements FragmentResultHandler
{
 /**
  * Key for the redirect URI inside the nested "userData" bundle. sendResultCode hands that bundle
  * back as result data.
  */
 private static String REDIRECT_URI_KEY = "redirectUri";

 // Operation that outlives a destroyed dialog instance until the next one picks it up
 private static LoginSocialDialog$OperationState pendingOperation;

 public LoginSocialDialog()
 {
  super();
 }

 /**
  * Must be called before the fragment is shown, because onActivityCreated reads "network" from
  * getArguments(). A null or empty network makes processState show the plain PelvaZo login dialog
  * instead of a social login.
  */
 public final void setLoginArguments(String network, String redirectUri)
 {
  Bundle args = new Bundle();
  args.putString("network", network);
  Bundle userData = new Bundle();
  userData.putString(REDIRECT_URI_KEY, redirectUri);
  args.putBundle("userData", userData);
  setArguments(args);
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 {
  // Only a progress layout is shown here. Any real login UI comes from the dialog shown for
  // request code 1 or from the Gigya login.
  return inflater.inflate(R.layout.progress_fade, container, false);
 }

 @Override
 public void onActivityCreated(Bundle savedInstanceState)
 {
  super.onActivityCreated(savedInstanceState);
  // Sends 0 right away, so the receiver already holds a non-success result if the dialog goes away
  // early. In this class -1 is the only success code, and later calls replace this 0.
  sendResultCode(RESULT_CANCELED);
  networkName = getArguments().getString("network");
  // On recreation the saved state is restored. The operation itself is not in the bundle and can
  // come only from pendingOperation.
  if (savedInstanceState != null)
   state = ((LoginSocialDialog$State)savedInstanceState.getSerializable("state"));
  if (state == null)
   state = LoginSocialDialog$State.INITIAL;
  // Clearing the static field lets exactly one new instance claim the parked operation.
  operation = pendingOperation;
  pendingOperation = null;
  // This ordinal check relies on the declaration order of State. Any state before MAIN_LOGIN has
  // not started an asynchronous step yet, so a fresh operation replaces whatever was parked.
  if (state.ordinal() < LoginSocialDialog$State.MAIN_LOGIN.ordinal())
   operation = new LoginSocialDialog$OperationState();
  // A later state with no surviving operation cannot continue. The dialog removes itself and
  // leaves the 0 result sent above.
  if (operation == null)
  {
   Log.debug("LoginSocialDialog::onActivityCreated: state=" + state.name() + " noop");
   removeFromPager();
   return;
  }
  // Re-binds the operation to this instance, so callbacks that go through it reach the live
  // dialog.
  operation.dialog = this;
  Log.debug("LoginSocialDialog::onActivityCreated: state=" + state.name());
  // An event recorded while no dialog was attached is handled now, before the regular processState
  // call.
  if (operation.event != LoginSocialDialog$OperationState$Event.NONE)
   onOperationEvent();
  processState();
 }

 @Override
 public void onResume()
 {
   super.onResume();
   // processState only sets resumePending when it runs before the fragment is resumed, so the
   // deferred step is replayed here.
   if (resumePending)
     processState();
 }

 @Override
 public void onSaveInstanceState(Bundle outState)
 {
  super.onSaveInstanceState(outState);
  // Only the state is saved. A recreated dialog depends on pendingOperation for everything else.
  outState.putSerializable("state", state);
 }

 @Override
 public void onDestroy()
 {
  Log.debug("LoginSocialDialog::onDestroy: ");
  // Cancels the tasks this instance started before the instance goes away.
  if (mergeTask != null)
  {
   mergeTask.cancel();
   mergeTask = null;
  }
  if (socialUuidTask != null)
  {
   socialUuidTask.cancel();
   socialUuidTask = null;
  }
  if (operation != null)
  {
   operation.dialog = null;
   // removeFromPager sets detached when the flow ends. Any operation that is not detached is
   // parked for the next instance.
   if (!operation.detached)
    pendingOperation = operation;
   operation = null;
  }
  super.onDestroy();
 }

 @Override
 public final void onFragmentResult(int requestCode, int resultCode, Bundle data)
 {
  // Request code 1 is the PelvaZo LoginDialogFragment started from INITIAL. Its -1 result is
  // passed on as success, and any other value as 0.
  if (state == LoginSocialDialog$State.LOGIN_TW)
  {
   if (requestCode == 1)
   {
    int result;
    if (resultCode == RESULT_OK)
     result = RESULT_OK;
    else
     result = RESULT_CANCELED;
    sendResultCode(result);
    removeFromPager();
   }
  }
  else if ((state == LoginSocialDialog$State.ASK_ABOUT_MERGE_ACCOUNTS) && (requestCode == 2))
  {
   StringBuilder message = new StringBuilder("LoginSocialDialog::onFragmentResult: will merge=");
   Log.debug(message.append(resultCode == RESULT_OK).toString());
   if (resultCode == RESULT_OK)
    state = LoginSocialDialog$State.WILL_MERGE_ACCOUNTS;
   else
    state = LoginSocialDialog$State.SET_UID_TO_GIGYA;
   processState();
  }
 }

 @Override
 public final TwAnalyticScreen getAnalyticsScreen()
 {
  return TwAnalyticScreen.LOGIN_SCREEN_CONTENT;
 }

 protected final void sendResultCode(int resultCode)
 {
  // The result data is always the "userData" bundle built by setLoginArguments, so the receiver
  // gets its redirect URI back.
  setResult(resultCode, getArguments().getBundle("userData"));
 }

 protected final void removeFromPager()
 {
  // Marking the operation detached stops onDestroy from parking it, because a removed dialog's
  // flow is finished.
  if (operation != null)
  {
   operation.detached = true;
   operation.dialog = null;
  }
  // Leaving through goBack hands the result to the screen that asked for the login.
  goBack();
 }

 /**
  * Created lazily once per dialog instance by the hosting MainTabbedActivity. This cast, like the
  * others, requires that activity as host.
  */
 private com.gigya.socialize.android.GSAPI getGigyaClient()
 {
  if (gigyaClient == null)
   gigyaClient = ((MainTabbedActivity)getActivity()).createGigyaSession();
  return gigyaClient;
 }

 /**
  * Does nothing but set resumePending unless the fragment is resumed. Each pass returns as soon as
  * it has started a step whose result comes back as an operation event or a fragment result.
  */
 final void processState()
 {
  String eventName = null;
  int resultCode = RESULT_CANCELED;
  if (!isResumed())
  {
   resumePending = true;
   return;
  }
  resumePending = false;
  // Steps through the states that need no waiting; returns once an asynchronous step was started
  while (true)
  {
   if (state == LoginSocialDialog$State.INITIAL)
   {
    StringBuilder message = new StringBuilder("LoginSocialDialog::processState: network=");
    String network;
    if (networkName != null)
     network = networkName;
    else
     network = "";
    Log.debug(message.append(network).toString());
    // A non-empty network starts the social flow. Otherwise the PelvaZo login dialog is shown
    // with request code 1 and the flow waits in LOGIN_TW.
    if (StringUtils.isNotEmpty(networkName))
    {
     state = LoginSocialDialog$State.VERIFY_CURRENT_USER;
     continue;
    }
    LoginDialogFragment loginDialog = new LoginDialogFragment();
    loginDialog.setArguments(TwAnalyticScreen.LOGIN_SCREEN_CONTENT);
    getScreenNavigator().showForResult(loginDialog, this, 1);
    state = LoginSocialDialog$State.LOGIN_TW;
    return;
   }
   if (state == LoginSocialDialog$State.VERIFY_CURRENT_USER)
   {
    // With no logged-in user the social account becomes the login, called the main login. With a
    // logged-in user the network is added as a connection to that account.
    operation.mainLogin = (!getUser().isVerified());
    StringBuilder message = new StringBuilder("LoginSocialDialog::processState: will do ");
    String loginKind;
    if (operation.mainLogin)
     loginKind = "main login";
    else
     loginKind = "add connection";
    Log.debug(message.append(loginKind).toString());
    if (operation.mainLogin)
     state = LoginSocialDialog$State.WILL_DO_MAIN_LOGIN;
    else
     state = LoginSocialDialog$State.WILL_ADD_CONNECTION;
    continue;
   }
   if (state == LoginSocialDialog$State.WILL_DO_MAIN_LOGIN)
   {
    StringBuilder message = new StringBuilder("LoginSocialDialog::processState: main login to network=");
    String network;
    if (networkName != null)
     network = networkName;
    else
     network = "";
    Log.debug(message.append(network).toString());
    // Only Facebook and Twitter get an analytics event name, and other networks log no event.
    if (TextUtils.equals(networkName, SocialProvider.FACEBOOK.getName()))
     eventName = "login_facebook";
    else if (TextUtils.equals(networkName, SocialProvider.TWITTER.getName()))
     eventName = "login_twitter";
    if (eventName != null)
     logSimpleEvent(eventName);
    GigyaTool.login(getGigyaClient(), networkName, this.operation);
    // The login result comes back as a GIGYA_LOGIN or GIGYA_ERROR event while the flow is in
    // MAIN_LOGIN.
    state = LoginSocialDialog$State.MAIN_LOGIN;
    return;
   }
   if (state == LoginSocialDialog$State.WILL_MAKE_TW_USER_FOR_GIGYA)
   {
    state = LoginSocialDialog$State.MAKE_TW_USER_FOR_GIGYA;
    // Clears the logged-in flag before verifyUser. After the RUNNABLE event, isLoggedIn tells
    // whether verification with the Gigya UID succeeded.
    getPreferences().setUserVerificationStatus(PelvaZoUser.STATUS_VERIFYING);
    ((MainTabbedActivity)getActivity()).getTwapiClient().verifyUser(operation.gigyaUser.getUID(), null, null, true, operation);
    return;
   }
   if (state == LoginSocialDialog$State.WILL_CHECK_ADFREE)
   {
    state = LoginSocialDialog$State.CHECK_ADFREE;
    CheckAdFreeCallback localCheckAdFreeCallback = new CheckAdFreeCallback(operation);
    UserSession2 localUserSession2 = ((MainTabbedActivity)getActivity()).getTwapiClient();
    // CheckAdFreeCallback reports back as an ADFREE_CHECKED event, which carries operation.adFree.
    new PaidUserTask(localCheckAdFreeCallback, localUserSession2).execute();
    return;
   }
   if (state == LoginSocialDialog$State.WILL_CREATE_SCREEN_NAME)
   {
    state = LoginSocialDialog$State.WAIT_SCREEN_NAME;
    // Loads the Gigya user info, from which WAIT_SCREEN_NAME builds operation.socialName.
    GigyaTool.loadStatus(getGigyaClient(), operation);
    return;
   }
   if (state == LoginSocialDialog$State.WILL_GET_SOCIAL_UUID)
   {
    state = LoginSocialDialog$State.WAIT_SOCIAL_UUID;
    // Only one social-UUID request runs at a time, so an earlier task is cancelled first.
    if (socialUuidTask != null)
     socialUuidTask.cancel();
    SocialUserCallback callback = new SocialUserCallback(this);
    UserSession2 session = ((MainTabbedActivity)getActivity()).getTwapiClient();
    socialUuidTask = new AccountTask(callback, session);
    socialUuidTask.loginWithGigya(operation.socialName);
    continue;
   }
   if (state == LoginSocialDialog$State.WILL_LOGIN_SCREEN_NAME)
   {
    state = LoginSocialDialog$State.LOGIN_SCREEN_NAME;
    // Same login pattern as the Gigya-UID case, but it uses the social UUID returned for the
    // screen name.
    getPreferences().setUserVerificationStatus(PelvaZoUser.STATUS_VERIFYING);
    ((MainTabbedActivity)getActivity()).getTwapiClient().verifyUser(operation.socialUuid, null, null, true, operation);
    return;
   }
   // Any state not handled in the loop leaves it and reaches the checks below.
   if (state != LoginSocialDialog$State.WILL_ASK_ABOUT_MERGE_ACCOUNTS)
    break;
   ((MainTabbedActivity)getActivity()).getApplication();
   state = LoginSocialDialog$State.WILL_MERGE_ACCOUNTS;
  }
  // The merge transfers user info keyed by the connected Gigya user's UID. MergeUsersCallback
  // delivers the outcome.
  if (state == LoginSocialDialog$State.WILL_MERGE_ACCOUNTS)
  {
   Log.info("LoginSocialDialog::processState: will merge accounts");
   state = LoginSocialDialog$State.MERGE_ACCOUNTS;
   if (mergeTask != null)
   {
    mergeTask.cancel();
    mergeTask = null;
   }
   MergeUsersCallback callback = new MergeUsersCallback(this);
   UserSession2 session = ((MainTabbedActivity)getActivity()).getTwapiClient();
   String gigyaUid = operation.gigyaUser.getUID();
   mergeTask = new UserInfoTransferTask(callback, session, gigyaUid);
   mergeTask.execute();
   return;
  }
  if (state == LoginSocialDialog$State.WILL_SET_UID_TO_GIGYA)
  {
   Log.info("LoginSocialDialog::processState: set uid to gigya");
   state = LoginSocialDialog$State.SET_UID_TO_GIGYA;
   // Links the current PelvaZo UUID to the Gigya account. A GIGYA_SET_UID event then ends the
   // flow as SUCCEEDED.
   GigyaTool.setUID(getGigyaClient(), getUser().getUuid(), operation);
   return;
  }
  if (state == LoginSocialDialog$State.WILL_ADD_CONNECTION)
  {
   StringBuilder message = new StringBuilder("LoginSocialDialog::processState: add connection to network=");
   String network;
   if (networkName != null)
    network = networkName;
   else
    network = "";
   Log.debug(message.append(network).toString());
   GigyaTool.login(getGigyaClient(), networkName, operation);
   state = LoginSocialDialog$State.ADD_CONNECTION;
   return;
  }
  // Only the five terminal states get past this check. Any other state is logged, and the method
  // returns without finishing the dialog.
  if ((state != LoginSocialDialog$State.SUCCEEDED) && (state != LoginSocialDialog$State.FAILED) && (state != LoginSocialDialog$State.FAILED_GIGYA) && (state != LoginSocialDialog$State.FAILED_TW) && (state != LoginSocialDialog$State.FAILED_MERGING_USERS))
  {
   Log.debug("LoginSocialDialog::processState: unhandled state=" + state.name());
   return;
  }
  StringBuilder summary = new StringBuilder("LoginSocialDialog::processState: completed with [");
  String network;
  // "TW" labels the log when no network was given, which is the plain PelvaZo login path.
  if (networkName != null)
   network = networkName;
  else
   network = "TW";
  Log.debug(summary.append(network).append("] result=").append(state.name()).toString());
  if (state == LoginSocialDialog$State.FAILED_GIGYA)
  {
   if (operation.mainLogin)
   {
    getAnalytics().logEvent(getAnalyticsScreenName(), String.valueOf(operation.errorCode), operation.errorMessage, 0L);
    // On a main-login Gigya failure, codes 200001 and 0 send 0 without a toast. Every other code
    // shows login_error.
    if ((operation.errorCode == 200001) || (operation.errorCode == 0))
     sendResultCode(RESULT_CANCELED);
    else if ((operation.errorCode == 200003) || (operation.errorCode == 403023))
     Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_LONG).show();
    else
     Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_LONG).show();
   }
   else
   {
    String message = operation.errorMessage;
    // When adding a connection, code 403005 replaces the Gigya message with the must_reauth text.
    // An empty message shows no toast at all.
    if (operation.errorCode == 403005)
     message = getString(R.string.must_reauth);
    if (StringUtils.isNotEmpty(message))
     Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
   }
  }
  else if (state == LoginSocialDialog$State.FAILED_TW)
  {
   getAnalytics().logEvent(getAnalyticsScreenName(), "PelvaZo Error", String.valueOf(operation.errorCode), 0L);
   Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_LONG).show();
  }
  else if (state == LoginSocialDialog$State.FAILED)
  {
   Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_LONG).show();
  }
  // A FAILED_GIGYA with code 200001 or 0 skips this block. Only SUCCEEDED sets resultCode to -1 and records
  // a session event, whose name is LOGIN's string followed directly by the network name.
  if ((state != LoginSocialDialog$State.FAILED_GIGYA) || ((operation.errorCode != 200001) && (operation.errorCode != 0)))
  {
   if (state == LoginSocialDialog$State.SUCCEEDED)
   {
    MainTabbedActivity activity = (MainTabbedActivity)getActivity();
    StringBuilder sessionEvent = new StringBuilder(String.valueOf(ObveFenAction.LOGIN.toString()));
    activity.trackSessionEvent(sessionEvent.append(networkName).toString());
   }
   if (state == LoginSocialDialog$State.SUCCEEDED)
    resultCode = RESULT_OK;
  }
  // Every terminal state ends here, so the flow finishes exactly once with resultCode as the result: -1 for
  // success, 0 otherwise.
  sendResultCode(resultCode);
  removeFromPager();
 }

 /**
  * Starts from FAILED as the next state, so an event that no branch expects ends the flow as a
  * failure. The order always holds: the state decides the branch, the event decides the outcome,
  * then the fields are reset and processState runs.
  */
 final void onOperationEvent()
 {
  Log.debug("LoginSocialDialog::onOperationEvent: st=" + state.name() + " evt=" + operation.event.name());
  LoginSocialDialog$State nextState = LoginSocialDialog$State.FAILED;
  // On an added connection, when isSiteUid holds, the Gigya UID is compared with the current
  // account UUID. A match succeeds at once and a mismatch leads to merging. Without a site UID,
  // the current UUID is set on the Gigya account instead.
  if (state == LoginSocialDialog$State.ADD_CONNECTION)
  {
   switch (operation.event)
   {
   case GIGYA_ERROR:
    Log.verboseTaggedWithThrowable(getString(R.string.pelvazo),
      "LoginSocialDialog::onOperationEvent: addconn: error[" + operation.errorCode + "]: " + operation.errorMessage,
      operation.exception);
    nextState = LoginSocialDialog$State.FAILED_GIGYA;
    break;
   case GIGYA_LOGIN:
    Log.debug("LoginSocialDialog::onOperationEvent: added " + networkName + " UID=" + operation.loginResult.getUID());
    operation.gigyaUser = operation.loginResult;
    if (operation.gigyaUser.isSiteUid())
    {
     String currentUuid = ((MainTabbedActivity)getActivity()).getUser_2().getUuid();
     String gigyaUid = operation.gigyaUser.getUID();
     if (TextUtils.equals(currentUuid, gigyaUid))
      nextState = LoginSocialDialog$State.SUCCEEDED;
     else
      nextState = LoginSocialDialog$State.WILL_ASK_ABOUT_MERGE_ACCOUNTS;
    }
    else
    {
     nextState = LoginSocialDialog$State.WILL_SET_UID_TO_GIGYA;
    }
    break;
   default:
    Log.debug("LoginSocialDialog::onOperationEvent: addconn: unpredicted evt=" + operation.event.name());
    break;
   }
  }
  else if (state == LoginSocialDialog$State.MAIN_LOGIN)
  {
   switch (operation.event)
   {
   case GIGYA_ERROR:
    Log.verboseTaggedWithThrowable(getString(R.string.pelvazo),
      "LoginSocialDialog::onOperationEvent: main: error[" + operation.errorCode + "]: " + operation.errorMessage,
      operation.exception);
    nextState = LoginSocialDialog$State.FAILED_GIGYA;
    break;
   case GIGYA_LOGIN:
    Log.debug("LoginSocialDialog::onOperationEvent: main: logged in " + networkName + " UID=" + operation.loginResult.getUID());
    operation.gigyaUser = operation.loginResult;
    // A main login with a site UID verifies the PelvaZo user for that UID. Otherwise the flow
    // builds a screen name and requests a social UUID first.
    if (operation.gigyaUser.isSiteUid())
     nextState = LoginSocialDialog$State.WILL_MAKE_TW_USER_FOR_GIGYA;
    else
     nextState = LoginSocialDialog$State.WILL_CREATE_SCREEN_NAME;
    // The break after Facebook skips the Twitter check. The state chosen above is kept either way.
    if (TextUtils.equals(networkName, SocialProvider.FACEBOOK.getName()))
    {
     ((MainTabbedActivity)getActivity()).logSessionAction(ObveFenAction.LOGIN_FACEBOOK);
     break;
    }
    if (TextUtils.equals(networkName, SocialProvider.TWITTER.getName()))
     ((MainTabbedActivity)getActivity()).logSessionAction(ObveFenAction.LOGIN_TWITTER);
    break;
   default:
    Log.debug("LoginSocialDialog::onOperationEvent: main: unpredicted evt=" + operation.event.name());
    break;
   }
  }
  else if ((state != LoginSocialDialog$State.MAKE_TW_USER_FOR_GIGYA) && (state != LoginSocialDialog$State.LOGIN_SCREEN_NAME))
  {
   if (state == LoginSocialDialog$State.SET_UID_TO_GIGYA)
   {
    switch (operation.event)
    {
    case GIGYA_ERROR:
     String tag = getString(R.string.pelvazo);
     String message = "LoginSocialDialog::onOperationEvent: setuid: error[" + operation.errorCode + "]: " + operation.errorMessage;
     Log.verboseTaggedWithThrowable(tag, message, operation.exception);
     nextState = LoginSocialDialog$State.FAILED_GIGYA;
     break;
    case GIGYA_SET_UID:
     Log.debug("LoginSocialDialog::onOperationEvent: setuid: - all done");
     nextState = LoginSocialDialog$State.SUCCEEDED;
     break;
    default:
     Log.debug("LoginSocialDialog::onOperationEvent: setuid: unpredicted evt=" + operation.event.name());
     break;
    }
   }
   else if (state == LoginSocialDialog$State.CHECK_ADFREE)
   {
    switch (operation.event)
    {
    case ADFREE_CHECKED:
     Log.debug("LoginSocialDialog::onOperationEvent: checkadfree: adfree=" + operation.adFree);
     getPreferences().setUserAdFree(operation.adFree);
     Log.debug("LoginSocialDialog::onOperationEvent: checkadfree: logged in TW via " + networkName);
     nextState = LoginSocialDialog$State.SUCCEEDED;
     break;
    default:
     Log.debug("LoginSocialDialog::onOperationEvent: checkadfree: unpredicted evt=" + operation.event.name());
     break;
    }
   }
   else if (state == LoginSocialDialog$State.WAIT_SCREEN_NAME)
   {
    switch (operation.event)
    {
    case GIGYA_ERROR:
     String tag = getString(R.string.pelvazo);
     String message = "LoginSocialDialog::onOperationEvent: get status: error[" + operation.errorCode + "]: " + operation.errorMessage;
     Throwable exception = operation.exception;
     Log.verboseTaggedWithThrowable(tag, message, exception);
     nextState = LoginSocialDialog$State.FAILED_GIGYA;
     break;
    case GIGYA_GET_STATUS:
     Log.debug("LoginSocialDialog::onOperationEvent: get status: - all done");
     // The nickname is used when present. Otherwise the first and last names are joined with no
     // separator, for example "Ann" and "Lee" give "AnnLee". When the first name is empty, the
     // last name is used alone.
     Identity identity = operation.loginResult.getIdentity(networkName);
     String socialName = identity.getNickname();
     if (TextUtils.isEmpty(socialName))
     {
      String firstName = identity.getFirstName();
      if (TextUtils.isEmpty(firstName))
      {
       socialName = identity.getLastName();
      }
      else
      {
       StringBuilder builder = new StringBuilder(String.valueOf(firstName));
       socialName = builder.append(identity.getLastName()).toString();
      }
     }
     operation.socialName = socialName;
     nextState = LoginSocialDialog$State.WILL_GET_SOCIAL_UUID;
     break;
    default:
     Log.debug("LoginSocialDialog::onOperationEvent: get status: unpredicted evt=" + operation.event.name());
     break;
    }
   }
   else if (state == LoginSocialDialog$State.WAIT_SOCIAL_UUID)
   {
    // This step ignores the event kind and checks only whether socialUuid was filled in. An empty
    // value fails as FAILED_TW.
    if (StringUtils.isNotEmpty(operation.socialUuid))
    {
     Log.debug("LoginSocialDialog::onOperationEvent: get social uuid: done " + operation.socialUuid);
     nextState = LoginSocialDialog$State.WILL_LOGIN_SCREEN_NAME;
    }
    else
    {
     Log.verboseTagged(getString(R.string.pelvazo), "LoginSocialDialog::onOperationEvent: get social uuid");
     nextState = LoginSocialDialog$State.FAILED_TW;
    }
   }
  }
  else
  {
   switch (operation.event)
   {
    case RUNNABLE:
     Log.debug("LoginSocialDialog::onOperationEvent: logging in tw uuid: done");
     if (!getUser().isVerified())
     {
      Log.debug("LoginSocialDialog::onOperationEvent: login tw uuid: failed");
      nextState = LoginSocialDialog$State.FAILED_TW;
      break;
     }
     Log.debug("LoginSocialDialog::onOperationEvent: login tw uuid: succeeded");
     // After a successful verifyUser, the Gigya-UID path goes on to the ad-free check. The
     // screen-name path goes on to set the UID on Gigya.
     if (state == LoginSocialDialog$State.MAKE_TW_USER_FOR_GIGYA)
      nextState = LoginSocialDialog$State.WILL_CHECK_ADFREE;
     else
      nextState = LoginSocialDialog$State.WILL_SET_UID_TO_GIGYA;
     break;
    default:
     Log.debug("LoginSocialDialog::onOperationEvent: maketw: unpredicted evt=" + operation.event.name());
     break;
   }
  }
  // Resets the per-event fields so the next step never reads a stale login result. The error code
  // and message stay for the failed state that an error leads to, which reports them.
  // gigyaUser, socialName, socialUuid and mainLogin survive across steps.
  LoginSocialDialog$OperationState localOperationState = operation;
  localOperationState.event = LoginSocialDialog$OperationState$Event.NONE;
  localOperationState.exception = null;
  localOperationState.loginResult = null;
  localOperationState.adFree = false;
  // The new state is set before processState, which either starts the next step or finishes the
  // flow.
  this.state = nextState;
  processState();
 }

 /** The social-uuid request of the dialog has finished; its outcome came through the operation. */
 static void notifyStopped(LoginSocialDialog dialog)
 {
  dialog.socialUuidTask = null;
 }

 /** The account merge request of the dialog has finished. */
 static void notifyMergeStopped(LoginSocialDialog dialog)
 {
  dialog.mergeTask = null;
 }

 UserInfoTransferTask mergeTask;
 /**
  * Set when processState ran before the fragment was resumed, and cleared once it actually runs.
  */
 private boolean resumePending;
 private com.gigya.socialize.android.GSAPI gigyaClient;
 LoginSocialDialog$State state;
 /**
  * Shared with the asynchronous callbacks, which receive it directly. Its dialog field is null
  * while no instance is attached.
  */
 LoginSocialDialog$OperationState operation;
 AccountTask socialUuidTask;
 /**
  * Read from the "network" argument in each onActivityCreated. It may be null or empty for the
  * plain PelvaZo login.
  */
 private String networkName;
}
