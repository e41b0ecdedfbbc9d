/*
 * Keeps an activity's screens in the fragment back stack. Navigation requests are queued in a
 * TransactionManager, and processTransactionQueue runs one of them at a time by executing it
 * against this navigator. Each back-stack entry is named "add_" or "remove_" plus
 * "single_fragment", "view_pager" or "pager_fragment", and back, up, home and replace find where
 * to pop by scanning for these names. After a commit, pendingTransaction holds the queue until an
 * action enqueued through the listener runs; that action notifies the listener, delivers fragment
 * results and restarts the queue. The main screen is tagged "fragment", dialogs "dialog", and
 * pager pages "view_page_" plus their created index.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.DialogFragmentDismisser;
import com.pelvazo.lyricplayer.android.fragments.FragmentKeyListener;
import com.pelvazo.lyricplayer.android.fragments.FragmentTitleProvider;
import com.pelvazo.lyricplayer.android.fragments.IAdditionalBottomFragmentProvider;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigatorListener.BackStackProcessKeyResult;
import com.pelvazo.lyricplayer.android.viewpager.TransactionManager.Transaction;
import com.pelvazo.lyricplayer.android.viewpager.TransactionManager.TransactionListener;
import com.pelvazo.lyricplayer.library.R;

import java.lang.reflect.Modifier;

public class ScreenNavigator {
	/**
	 * Fade animations applied only when a main fragment that is not a ViewPagerFragment is added.
	 */
	private final int mInAnimationResId = R.anim.fade_in;
	private final int mOutAnimationResId = R.anim.fade_out;
	
	private FragmentManager mFragmentManager;
	/**
	 * Activity-side callbacks: resume and UI state, titles, finishing, home-screen decisions and
	 * the queue of actions that run after fragment manager work.
	 */
	ScreenNavigatorListener listener;
	/**
	 * True from a navigation commit until its enqueued follow-up action runs, and while it is true
	 * mustHoldTransactions stops the queue. For a ViewPagerFragment show it stays true until a
	 * later addPostProcessTransaction action clears it.
	 */
	boolean pendingTransaction;
	private TransactionManager mTransactionManager;
	private ServiceDialogQueue mServiceDialogProviders;
	
	/**
	 * Back-stack entry names are matched exactly by every scan in this class, so changing one of
	 * these strings changes how back, up, home and replace choose the entry to pop back to.
	 */
	private static final String TRANSACTION_PREFIX_ADD = "add_";
	private static final String TRANSACTION_PREFIX_REMOVE = "remove_";
	private static final String TRANSACTION_SINGLE_FRAGMENT = "single_fragment";
	private static final String TRANSACTION_VIEW_PAGER = "view_pager";
	private static final String TRANSACTION_PAGER_FRAGMENT = "pager_fragment";
	
	/**
	 * For example, "add_" plus "single_fragment" gives "add_single_fragment".
	 */
	private static final String TRANSACTION_ADD_SINGLE_FRAGMENT = TRANSACTION_PREFIX_ADD + TRANSACTION_SINGLE_FRAGMENT;
	private static final String TRANSACTION_REMOVE_SINGLE_FRAGMENT = TRANSACTION_PREFIX_REMOVE + TRANSACTION_SINGLE_FRAGMENT;
	
	private static final String TRANSACTION_ADD_VIEW_PAGER = TRANSACTION_PREFIX_ADD + TRANSACTION_VIEW_PAGER;
	private static final String TRANSACTION_REMOVE_VIEW_PAGER = TRANSACTION_PREFIX_REMOVE + TRANSACTION_VIEW_PAGER;
	
	private static final String TRANSACTION_ADD_PAGER_FRAGMENT = TRANSACTION_PREFIX_ADD + TRANSACTION_PAGER_FRAGMENT;
	private static final String TRANSACTION_REMOVE_PAGER_FRAGMENT =  TRANSACTION_PREFIX_REMOVE + TRANSACTION_PAGER_FRAGMENT;
	
	/**
	 * Same values as the Activity result codes, so fragment results can use the familiar codes.
	 */
	public static final int FRAGMENT_RESULT_CANCELED = 0; // see Activity result codes
	public static final int FRAGMENT_RESULT_OK = -1; // see Activity result codes
	public static final int FRAGMENT_RESULT_FIRST_USER = 1; // see Activity result codes

	private static final String DIALOG_FRAGMENT_TAG = "dialog";
	private static final String FRAGMENT_TAG = "fragment";
	/**
	 * Stored as the bread crumb title of an add entry whose fragment asks to be a go-up target;
	 * hasFlag tests for it with contains.
	 */
	private static final String FLAG_GO_UP = "1";

	/**
	 * Page tags use the page's created index, so the third page created is found as "view_page_2".
	 */
	static final String PAGER_VIEW_TAG = "view_page_";
	private static final String ADDITIONAL_FRAGMENT_TAG = "additional_fragment";
	/**
	 * Every addition to the TransactionManager makes an immediate attempt to run the queue, which
	 * mustHoldTransactions may turn down.
	 */
	private TransactionListener mTransactionListener = new TransactionListener() {
		@Override
		public void onTransactionAdded() {
			processTransactionQueue(); 
		}
	};

	/**
	 * Transactions held back while the activity was not resumed run from here.
	 */
	public void onActivityResume() {
		processTransactionQueue();
	}
	
	public void onActivityUiShown() {
		// Service dialogs that were requested before the UI was shown are processed now.
		mServiceDialogProviders.processServiceDialogProviders();
		
	}
	
	boolean isActivityUiShown() {
		return listener.isActivityUiShown();
	}

	/**
	 * On restore, the current pager is told to update its pages, but only when no transaction is
	 * pending.
	 */
	public void onActivityPostCreate(boolean restoring) {
		if (restoring) {
			if (!pendingTransaction) { 
				ViewPagerFragment viewPagerFragment = getCurrentViewPager();
				if (viewPagerFragment != null) {
					viewPagerFragment.updatePager();
				}
			}
		}
	}
	
	/**
	 * Reacts to each back-stack change by inspecting only the top entry. A new "add_view_pager"
	 * top makes the pager create its pages, and a new "add_pager_fragment" top checks whether
	 * every expected page entry has landed, after which the pager is told its pages changed.
	 */
	private OnBackStackChangedListener mBackStackManagerListener = new OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			
			int stackSize = mFragmentManager.getBackStackEntryCount(); 
			Log.d("ScreenNavigator::onBackStackChanged stack size is " + stackSize);
			
			if (stackSize != 0) {
				// Active indexes are cleaned on each non-empty change, before the top entry is
				// examined.
				listener.fragmentManagerCleanActiveIndexes();
				
				BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(stackSize - 1);
				String fullTransactionName = backStackEntry.getName();
				// Entries with the "remove_" prefix fall through and cause nothing beyond the
				// cleaning above.
				if (fullTransactionName.startsWith(TRANSACTION_PREFIX_ADD)) {
					String transactionName = fullTransactionName.substring(TRANSACTION_PREFIX_ADD.length());
					if (transactionName.equals(TRANSACTION_VIEW_PAGER)) {
						ViewPagerFragment viewPagerFragment = getCurrentViewPager();
						viewPagerFragment.createPages();							
					} else {
						boolean isPagerFragmentsTransaction = transactionName.equals(TRANSACTION_PAGER_FRAGMENT);
						if (isPagerFragmentsTransaction) {
							ViewPagerFragment viewPagerFragment = getCurrentViewPager();
							// Expected page count is the pager's new fragment count, or its full
							// count when that is zero.
							int fragmentsLeft = viewPagerFragment.getNewFragmentsCount();
							if (fragmentsLeft == 0) {
								fragmentsLeft = viewPagerFragment.getFragmentsCount();
							}

							// we have to check if another add pager transactions were done but not executed  
							for (int i = stackSize - 1; i >= 0; i--) {
								BackStackEntry bse = mFragmentManager.getBackStackEntryAt(i);
								String name = bse.getName();
								if (name.equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
									fragmentsLeft--;
								} else if (name.equals(TRANSACTION_ADD_VIEW_PAGER)) {
									break;
								}
							}
							if (fragmentsLeft == 0) {
								viewPagerFragment.onPageFragmentsChanged();							
							}
							return;
						}
					}
				}
			}
		}
	};
	
	/**
	 * Registers the back-stack listener and, when the fragment manager already holds a top screen,
	 * as after a restore, sets the title from it right away.
	 */
	public ScreenNavigator(FragmentManager fragmentManager, Bundle savedInstanceState, ScreenNavigatorListener listener) {
		super();
		mFragmentManager = fragmentManager;
		this.listener = listener;
		
		mTransactionManager = new TransactionManager(mTransactionListener);
		mServiceDialogProviders = new ServiceDialogQueue(this);
			
		mFragmentManager.addOnBackStackChangedListener(mBackStackManagerListener);
			
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			setTitleByFragment(fragment);
		}
	}
	
	/**
	 * Adds a fragment straight into a container, outside the queue and without a back-stack entry,
	 * so no back-stack scan here ever sees it.
	 */
	public void addFragment(int resId, Fragment fragment) {
		Log.d("ScreenNavigator::addFragment " + resId + " " + fragment);
		FragmentManager fragmentManager = mFragmentManager;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(resId, fragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Removes directly, outside the queue, then asks the listener to schedule cleaning of active
	 * indexes.
	 */
	public void removeFragment(Fragment fragment) {
		Log.d("ScreenNavigator::removeFragment " + fragment);
		FragmentManager fragmentManager = mFragmentManager;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(fragment);
		fragmentTransaction.commit();

		// clean active indexes
		listener.fragmentManagerEnqueueCleanActiveIndexes();
	}
	
	/**
	 * Sets the pending flag until the queued action runs, which makes mustHoldTransactions
	 * hold back queued transactions. The action then notifies listeners, delivers the result of
	 * the fragment being left and resumes the queue.
	 */
	private void addPostProcessTransaction(final Fragment goBackFromFragment) {
		pendingTransaction = true;
		listener.fragmentManagerEnqueueAction(new Runnable() {
			@Override
			public void run() {
				pendingTransaction = false;
				// goBack is true only when a fragment is being left, as in back, up and home
				// navigation, and it selects the goBack argument of the notification and result
				// delivery.
				boolean goBack = (goBackFromFragment != null);
				Fragment fragment = getCurrentFragment();
				if (fragment != null) {
					Fragment dialog = getCurrentDialog();
					// When a dialog is still on top, the screen below is not reported as shown,
					// though its title is still applied.
					if (dialog == null) {
						notifyFragmentChanged(fragment, goBack, true);
					}
					setTitleByFragment(fragment);
				}

				if (goBack) {
					notifyFragmentResult(goBackFromFragment);
				}
				processTransactionQueue();
			}
		}, false);
	}

	/**
	 * True when the back stack has entries now or could get them from a pending commit or a queued
	 * transaction.
	 */
	public boolean hasScreensNowOrLater() {
		int count = mFragmentManager.getBackStackEntryCount(); 
		return count > 0 || pendingTransaction || !mTransactionManager.hasNoTransactions();
	}
	
	public boolean isNoPending() {
		return !pendingTransaction && mTransactionManager.hasNoTransactions();
	}
	
	/**
	 * Shows a dialog with the "dialog" tag, which adds no back-stack entry, and holds the queue
	 * until the follow-up action reports the dialog as the shown fragment.
	 */
	private void showDialogImmediate(final DialogFragment dialog) {
		pendingTransaction = true;
		dialog.show(mFragmentManager, DIALOG_FRAGMENT_TAG);
		listener.fragmentManagerEnqueueAction(new Runnable() {
			@Override
			public void run() {
				pendingTransaction = false;
				notifyFragmentChanged(dialog, false, false);
				processTransactionQueue();
			}
		}, false);
	}
	
	/**
	 * Rejects null and nested or local classes that are not static. A non-static nested fragment
	 * holds a reference to its outer instance, so the fragment manager cannot re-create it from
	 * its class alone. The error message includes the class modifiers in hex.
	 */
	private void validateFragmentToShow(Fragment fragment) {
		if (fragment == null) {
			throw new IllegalArgumentException("ScreenNavigator::validateFragmentToShow: requires fragment");
		}
		Class<? extends Fragment> fragmentClass = fragment.getClass();
		if (!Modifier.isStatic(fragmentClass.getModifiers())
				&& (fragmentClass.isMemberClass() || fragmentClass.isLocalClass()) ) {
			throw new IllegalArgumentException("ScreenNavigator::validateFragmentToShow: requires static class fragment[" + 
			fragmentClass + 
					"] mode=" + Integer.toHexString(fragmentClass.getModifiers()));
		}
	}
	
	public void show(Fragment fragment) {
		validateFragmentToShow(fragment);
		// Queued with no sender, replace false and request code 0.
		mTransactionManager.addTransaction(new TransactionManager.FragmentTransaction(fragment, null, false, 0));
	}
	
	public void showForResult(Fragment fragment, Fragment sender, int code) {
		validateFragmentToShow(fragment);
		// The sender becomes the target fragment when the queued transaction runs, so it receives
		// the result when the new fragment is left.
		mTransactionManager.addTransaction(new TransactionManager.FragmentTransaction(fragment, sender, false, code));
	}
	
	public void replace(Fragment fragment) {
		// Same as show but with replace true, so the previous screen's entries are popped rather
		// than saved.
		mTransactionManager.addTransaction(new TransactionManager.FragmentTransaction(fragment, null, true, 0));
	}
	
	/**
	 * Runs a queued show request. A sender that already waits on a requested fragment first has
	 * that one closed, and this request is queued again behind the close. Dialogs go over the
	 * current screen; other fragments are added as the new main screen.
	 */
	void showFromQueue(Fragment fragment, Fragment sender, boolean replace, int code) {
		if (sender instanceof FragmentNavigation) {
			FragmentNavigation navigationFragment = (FragmentNavigation) sender;
			Fragment oldFragment = navigationFragment.getRequestedFragment();
			if (oldFragment != null) {
				//	close the previously requested fragment first, then request again
				goBack(oldFragment);
				
				// Both calls only enqueue, so the close runs before this show is tried again, and
				// by then the sender's requested fragment has been cleared.
				showForResult(fragment, sender, code);
				return;
			} else {
				//	new fragment supersedes older one
   	 			navigationFragment.setRequestedFragment(fragment);
   	 			// The target link is what notifyFragmentResult follows later to hand the result
   	 			// back to the sender.
   	 			fragment.setTargetFragment(sender, code);
			}
		}

		if (fragment instanceof DialogFragment) {
			// A show is dropped, with only a log line, when a fragment of the same class is
			// already on top and does not allow another above it.
			if (canShowNewFragmentAboveTop(fragment, true)) {
				showDialogImmediate((DialogFragment) fragment);
			} else {
				Log.d("ScreenNavigator::showFromQueue blocked to show " + fragment);
			}
		} else {
			Log.v(">>NAV makeFragmentTransaction " + fragment.getClass().getName());
			if (canShowNewFragmentAboveTop(fragment, false)) {
				// Removal of the current screen is recorded, or the previous screen is popped,
				// before the new main fragment is added.
				saveAllCurrentTransactions(replace);
				addMainFragmentTransaction(fragment);
				if (fragment instanceof ViewPagerFragment) {
					// page fragments are added by a later transaction
					pendingTransaction = true; 
				} else {
					addPostProcessTransaction(null);
				}
			} else {
				Log.d("ScreenNavigator::showFromQueue blocked to show " + fragment);				
			}
		}
	}
	
	public boolean requestServiceDialog(Runnable provider, int queue) {
		return mServiceDialogProviders.requestServiceDialog(provider, queue);
	}
	
	/**
	 * With replace, the entries of the previous screen are popped; otherwise removals of the pages
	 * and the main fragment are committed as back-stack entries, so popping back past them re-adds
	 * the old screen.
	 */
	private void saveAllCurrentTransactions(boolean replace) {
		if (replace) {
			popPreviousTransaction();
		} else {
			savePagerFragmentsTransaction();
			saveMainFragmentTransaction();
		}
	}
	
	/**
	 * Finds the most recent "remove_single_fragment" or "remove_view_pager" entry and pops
	 * everything above it. Example: [add_single 0, remove_single 1, add_single 2] pops entry 2
	 * only. With no remove entry, the whole stack is popped inclusively from entry 0. When the top
	 * entry is itself a remove entry, or the stack is empty, nothing is popped.
	 */
	private void popPreviousTransaction() {
		int lastIndex = mFragmentManager.getBackStackEntryCount() - 1;
		int index = lastIndex;
		for ( ; index >= 0; index--) {
			BackStackEntry bse = mFragmentManager.getBackStackEntryAt(index);
			String name = bse.getName();
			if (name.equals(TRANSACTION_REMOVE_SINGLE_FRAGMENT) || name.equals(TRANSACTION_REMOVE_VIEW_PAGER)) {
				break;
			}
		}
		if (index < lastIndex) {
			if (index >= 0) {
				int id = mFragmentManager.getBackStackEntryAt(index).getId();
				mFragmentManager.popBackStack(id, 0);
			} else {
				int id = mFragmentManager.getBackStackEntryAt(0).getId();
				mFragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}
	
	/**
	 * Removes every page of the current pager, found by tags "view_page_0" up to count minus one,
	 * in one transaction that goes on the back stack as "remove_pager_fragment".
	 */
	private void savePagerFragmentsTransaction() {
		ViewPagerFragment viewPagerFragment = getCurrentViewPager();
		if (viewPagerFragment != null) {
			FragmentManager fragmentManager = mFragmentManager;
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
			int count = viewPagerFragment.getFragmentsCount();
			for (int i = 0; i < count; i++) {
				Fragment fragment = fragmentManager.findFragmentByTag(PAGER_VIEW_TAG + i);
				fragmentTransaction.remove(fragment);
				fragmentTransaction.addToBackStack(TRANSACTION_REMOVE_PAGER_FRAGMENT);
			}
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Commits one back-stack entry named "add_pager_fragment" for each page from oldLength up to
	 * the state's page count, tagged by its index. Example: oldLength 1, three pages, active page
	 * 2: pages 1 and 2 are added, page 2 gets activityBundle as arguments, and page 1 gets its
	 * stored arguments and has its visibility handled outside.
	 */
	void createPagerFragmentsTransaction(ViewPagerFragment viewPagerFragment, ViewPagerState viewPagerState, Bundle activityBundle, int oldLength) {
		int activePage = viewPagerState.getCurrentPageIndex();
		Log.v(">>FV createPagerFragmentsTransaction activePage " + activePage);
		
		int length = viewPagerState.getPagesCount();
		for (int i = oldLength; i < length; i++) {
			FragmentManager fragmentManager = mFragmentManager;
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
			boolean skipPageFragmentVisibility = false;
			Bundle args = null;
			if (activePage == i) {
				args = activityBundle;
				skipPageFragmentVisibility = true;
			} 
			
			// When activityBundle is null, the active page also falls back to its stored
			// arguments.
			if (args == null) {
				args = viewPagerState.getPageArgsInCreatedOrder(i);
			}
			
			String tag = viewPagerState.getPageTagInCreatedOrder(i);
			Fragment fragment = viewPagerFragment.createPageFragment(tag, args);

			// Only pages other than the active one are switched to have their visibility handled
			// outside.
			if (!skipPageFragmentVisibility) {
				if (fragment instanceof IVisibilityListener) {
					((IVisibilityListener) fragment).getFragmentVisibilityManager().setHandleVisibilityOutside(true);
				}
			}

			fragmentTransaction.add(R.id.pager, fragment, PAGER_VIEW_TAG + i);
			fragmentTransaction.addToBackStack(TRANSACTION_ADD_PAGER_FRAGMENT);
			fragmentTransaction.commit();
		}
		
		// Scheduled even when no page was added, so the pending flag set when the pager was shown
		// is cleared and the queue resumes.
		addPostProcessTransaction(null);
	}

	/**
	 * Records removal of the main fragment and of any additional bottom fragment as one back-stack
	 * entry, named by whether the main fragment is a pager. Popping that entry re-adds them.
	 * Nothing happens when no main fragment exists.
	 */
	private void saveMainFragmentTransaction() {
		Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null) {
			FragmentManager fragmentManager = mFragmentManager;
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (fragment instanceof IAdditionalBottomFragmentProvider) {
				Fragment additionalFragment = mFragmentManager.findFragmentByTag(ADDITIONAL_FRAGMENT_TAG);
				if (additionalFragment != null) {
					fragmentTransaction.remove(additionalFragment);
				}
			}
			
			if (fragment instanceof ViewPagerFragment) {
				fragmentTransaction.addToBackStack(TRANSACTION_REMOVE_VIEW_PAGER);
			} else {
				fragmentTransaction.addToBackStack(TRANSACTION_REMOVE_SINGLE_FRAGMENT);
			}
			
			fragmentTransaction.remove(fragment);
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Adds the new main screen to R.id.content_frame with tag "fragment", together with any
	 * additional bottom fragment it provides. The entry's short bread crumb holds the canonical
	 * class name, which back, up and home pass to the listener for root decisions, and its bread
	 * crumb title carries the go-up flag when the fragment asks for it.
	 */
	private void addMainFragmentTransaction(Fragment fragment) {
		FragmentManager fragmentManager = mFragmentManager;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (!(fragment instanceof ViewPagerFragment)) {
			fragmentTransaction.setCustomAnimations(mInAnimationResId, mOutAnimationResId);
		}
		fragmentTransaction.add(R.id.content_frame, fragment, FRAGMENT_TAG);

		if (fragment instanceof IAdditionalBottomFragmentProvider) {
			Fragment additionalFragment = ((IAdditionalBottomFragmentProvider) fragment).createAdditionalBottomFragment();
			fragmentTransaction.add(R.id.additional_bottom_fragment_container, additionalFragment, ADDITIONAL_FRAGMENT_TAG);
		} 
		
		if (fragment instanceof ViewPagerFragment) {
			fragmentTransaction.addToBackStack(TRANSACTION_ADD_VIEW_PAGER);
		} else {
			fragmentTransaction.addToBackStack(TRANSACTION_ADD_SINGLE_FRAGMENT);
		}

		// Only the entry at index 0 has its short title read, by goBackFromQueue, goUpFromQueue
		// and goHomeFromQueue.
		fragmentTransaction.setBreadCrumbShortTitle(fragment.getClass().getCanonicalName());
		if (fragment instanceof GoUpMarker) {
			if (((GoUpMarker) fragment).goUpToMe()) {
				fragmentTransaction.setBreadCrumbTitle(FLAG_GO_UP);
			}
		}

		fragmentTransaction.commit();
	}
	
	public Fragment getAdditionalBottomFragment() {
		return mFragmentManager.findFragmentByTag(ADDITIONAL_FRAGMENT_TAG);
	}
	
	public void updateViewPages(ViewPagerFragment viewPagerFragment, ViewPagerState viewPagerState, int oldLength) {
		mTransactionManager.addTransactionExclusive(new TransactionManager.UpdateViewPagerTransaction(viewPagerFragment, viewPagerState, oldLength)); 
	}
	
	/**
	 * Applies a queued page update only if the given pager is still the current one. Page entries
	 * beyond oldLength are popped and then re-created from the new state.
	 */
	void updateViewPagesFromQueue(ViewPagerFragment viewPagerFragment, ViewPagerState newViewPagerState, int oldLength) {
		ViewPagerFragment currentViewPagerFragment = getCurrentViewPager();
		if (currentViewPagerFragment == viewPagerFragment) { // it can be unexpected/asynchronous situation
			viewPagerFragment.setNewPages(newViewPagerState);
			
			//	WARNING: we rely here on the fact current view pager fragment state is still old 
			int fragmentsLeft = currentViewPagerFragment.getFragmentsCount() - oldLength;
			if (fragmentsLeft != 0) {
				int count = mFragmentManager.getBackStackEntryCount();
				int index = count - 2;
				for( ; index >= 0; index--) {
					BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(index);
					String name = backStackEntry.getName();
					if (name.equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
						fragmentsLeft--;
						if (fragmentsLeft == 0) {
							break;
						}
					} else {
						// A non-page entry ends the scan, and popping stops at that entry.
						break;
					}
				}

				int id = mFragmentManager.getBackStackEntryAt(index).getId();
				
				mFragmentManager.popBackStack(id, 0);
			}
			// A null activityBundle means every re-created page, the active one included, uses its
			// stored arguments.
			createPagerFragmentsTransaction(currentViewPagerFragment, newViewPagerState, null, oldLength);
			
		}
	}
	
	/**
	 * A dialog on top, if any, wins over the main screen.
	 */
	private Fragment getCurrentFragmentCheckingDialog() {
		Fragment fragment = getCurrentDialog();
		if (fragment == null) {
			fragment = getCurrentFragment();
		}
		return fragment;
	}
	
	/**
	 * Works from the top entry's name: "add_single_fragment" gives the main fragment, and
	 * "add_pager_fragment" gives the pager's current page. Any other name, such as
	 * "add_view_pager" before its pages are added or a "remove_" entry, gives null. An unnamed top
	 * entry throws.
	 */
	public Fragment getCurrentFragment() {
		Fragment fragment = null;
		int stackSize = mFragmentManager.getBackStackEntryCount(); 
		if (stackSize != 0) {
			BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(stackSize - 1);
			String transactionName = backStackEntry.getName();
			if (transactionName == null) {
				throw new IllegalStateException("Unknown OnBackStackChangedListener transaction");
			}
			if (transactionName.equals(TRANSACTION_ADD_SINGLE_FRAGMENT)) {
				fragment = mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
			} else if (transactionName.equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
				fragment = getViewPagerFragmentCurrent();
			}

		}
		return fragment;
	}
	
	public Fragment getCurrentDialog() {
		return mFragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG);
	}
	
	/**
	 * Returns the main fragment only when it is a ViewPagerFragment, otherwise null.
	 */
	public ViewPagerFragment getCurrentViewPager() {
		Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (!(fragment instanceof ViewPagerFragment)) {
			fragment = null;
		}
		return (ViewPagerFragment) fragment;
	}
	
	/** The class name of the screen on top, or null when none is shown. */
	public String getTopFragmentClassName() {
		Fragment fragment = getCurrentFragment();
		return fragment == null ? null : fragment.getClass().getName();
	}

	/**
	 * Prefers the pager itself over its current page, and falls back to the top screen when there
	 * is no pager.
	 */
	public Fragment getCurrentTopLevelFragment() {
		Fragment fragment = getCurrentViewPager(); // can be view pager or NULL
		if (fragment == null) {
			fragment = getCurrentFragment(); 
		}
		return fragment;
	}
	
	/**
	 * The pager's current page index is mapped to the index in which the page was created, which
	 * is the index in its tag. Example: displayed page 1 with created index 3 is found as
	 * "view_page_3".
	 */
	Fragment getViewPagerFragmentCurrent() {
		Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
		Fragment fragmentPager = null;
		if (fragment instanceof ViewPagerFragment) {
			ViewPagerFragment viewPagerFragment = ((ViewPagerFragment) fragment);
			int index = viewPagerFragment.getCurrentPageIndex();
			index = viewPagerFragment.getCurrentPages().getCreatedIndex(index);
			fragmentPager = getViewPagerFragmentByCreatedIndex(index);
		} 
		return fragmentPager;
	}
	
	Fragment getViewPagerFragmentByIndex(ViewPagerFragment viewPagerFragment, int index) {
		int createdIndex = viewPagerFragment.getCurrentPages().getCreatedIndex(index);
		return getViewPagerFragmentByCreatedIndex(createdIndex);
	}
	
	Fragment getViewPagerFragmentByCreatedIndex(int createdIndex) {
		Fragment fragmentPager = mFragmentManager.findFragmentByTag(PAGER_VIEW_TAG + createdIndex);
		return fragmentPager;
	}
	
	/**
	 * The listener hears of a swipe only when a previous page tag exists; the title is updated in
	 * either case.
	 */
	void notifyViewPagerSwipe(Fragment currentFragment, String previousFragmentTag) {
		if (previousFragmentTag != null) {
			listener.onFragmentShown(currentFragment, false, true, true);
		}

		setTitleByFragment(currentFragment);
	}
	
	/**
	 * A screen's tag is its canonical class name, or null when no screen is on top.
	 */
	public String getCurrentTag() {
		Fragment fragment = getCurrentFragment();
		if (fragment == null) {
			return null;
		}
		return getFragmentTag(fragment);
	}
	
	public void goBack(Fragment fragment) {
		// Programmatic close: userAction is false, so a dialog is dismissed rather than cancelled.
		goBack(fragment, false);
	}
	
	public void goBack(Fragment fragment, boolean userAction) {
		Log.d("ScreenNavigator::goBack " + userAction + " " + fragment);
		mTransactionManager.addTransaction(new TransactionManager.GoBackTransaction(fragment, userAction));
	}
	
	/**
	 * Runs a queued close request. It first closes any fragment this one requested, then handles
	 * dialogs, and then checks that the caller is the top screen. Finally it pops back to the
	 * previous screen's entry, or asks the listener what to do at the root.
	 */
	void goBackFromQueue(Fragment fragment, boolean userAction) {
		Log.d("ScreenNavigator::goBackFromQueue " + fragment);
		if (fragment instanceof FragmentNavigation) {
			FragmentNavigation navigationFragment = (FragmentNavigation) fragment;
			Fragment oldFragment = navigationFragment.getRequestedFragment();
			navigationFragment.setRequestedFragment(null); 
			navigationFragment.setFragmentResult(null); 
			if (oldFragment != null) {
    			// Clearing the child's target before it closes means its result is not delivered
    			// back, and both closes are queued in child-then-parent order.
    			oldFragment.setTargetFragment(null, 0);
    			goBack(oldFragment); // go back from next (last opened) fragment
    			goBack(fragment); // go back from current fragment
    			return;
			}
		}

		// A dialog must implement DialogFragmentDismisser. On a user action it gets
		// handleBackButton first and is cancelled only if unhandled; otherwise it is dismissed.
		// The dismiss follow-up runs only when the dialog reports it was dismissed.
		if (fragment instanceof DialogFragment) {
			if (!(fragment instanceof DialogFragmentDismisser)) {
				throw new IllegalStateException("ScreenNavigator::goBackFromQueue bad dialog " + fragment);
			}
			DialogFragmentDismisser dialogFragment = (DialogFragmentDismisser) fragment;
			boolean dismissed = false;
			if (userAction) {
				boolean handled = false;
				if (fragment instanceof IFragmentBackButtonListener) {
					handled = ((IFragmentBackButtonListener) fragment).handleBackButton();
				} 
				
				if (handled) {
					Log.d("ScreenNavigator::goBackFromQueue, dialog fragment handled back button");
				} else {
					dismissed = dialogFragment.cancelDialogFragment(); 
				}
				
			} else {
				dismissed = dialogFragment.dismissDialogFragment();
			}
			if (dismissed) {
				notifyDialogDismiss(fragment);
			}
			return;
		}
		
		int count = mFragmentManager.getBackStackEntryCount();
		if (count == 0) {
			listener.finish();
		} else {
			// Only the top screen may close: without a pager it must equal the current fragment,
			// and with a pager it must be the pager or one of its pages, and checkGoBackByPage
			// must accept it.
			boolean allowed = true;
			ViewPagerFragment viewPagerFragment = getCurrentViewPager();
			if (viewPagerFragment != null) {
				if (viewPagerFragment != fragment) {
					int length = viewPagerFragment.getFragmentsCount();
					boolean nestedPager = false;
					for (int i = 0; i < length; i++) {
						Fragment pagerFragment = getViewPagerFragmentByIndex(viewPagerFragment, i);
						if (pagerFragment == fragment) {
							nestedPager = true;
							break;
						}
					}
					if (!nestedPager) {
						Log.e("Some not top fragment called goBack " + fragment + " - " + viewPagerFragment);
						allowed = false;
					} else if (!viewPagerFragment.checkGoBackByPage(fragment)) {
						Log.d("view pager decline to close itself by page fragment " + fragment + " - " + viewPagerFragment);
						allowed = false;
					}
				}
			} else {
				Fragment currentFragment = getCurrentFragment();
				if (fragment != currentFragment) {
					Log.e("Some not top fragment called goBack " + fragment + " - " + currentFragment);
					allowed = false;
				}
			}
			
			// When the top is a page, page entries just below it belong to the pager on top and
			// are skipped. After the first other entry, a page entry of a lower pager or an
			// "add_single_fragment" entry is the target. Example: [add_single A, remove_single,
			// add_view_pager, p0, p1] stops at index 0, and popping above it re-adds A.
			if (allowed) {
				boolean check = false;
				String transactionName = mFragmentManager.getBackStackEntryAt(count - 1).getName();
				if (transactionName.equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
					check = true;
				}
				int index = count - 2;
				for ( ; index >= 0; index--) {
					BackStackEntry entry = mFragmentManager.getBackStackEntryAt(index);
					transactionName = entry.getName();
					
					// skip the page fragment transactions belonging to the pager on top
					if (transactionName.equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
						if (!check) {
							break;
						}
					} else {
						check = false;
						if (transactionName.equals(TRANSACTION_ADD_SINGLE_FRAGMENT)) {
							break;
						}
					}
				}
				if (index >= 0) {

					// The listener can veto the pop by returning true.
					if (!listener.onBeforeProcessBackKey()) {
						int id = mFragmentManager.getBackStackEntryAt(index).getId();
						Log.v("NAV Go back to " + index + " " + id);
						mFragmentManager.popBackStack(id, 0);
						addPostProcessTransaction(fragment);
					}
				} else {
					// Nothing is left to go back to, so the root entry's class name goes to the
					// listener. NOTHING_TO_DO leaves the stack unchanged; any other result pops
					// every entry, and SHOW_HOME adds a new home screen after that.
					BackStackEntry entry = mFragmentManager.getBackStackEntryAt(0);
					String fragmentTag = entry.getBreadCrumbShortTitle().toString();
					BackStackProcessKeyResult processResult = listener.onBackStackEmptyByBackKey(fragmentTag);
					
					if (processResult != BackStackProcessKeyResult.NOTHING_TO_DO) {
						int id = entry.getId();
						mFragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						if (processResult == BackStackProcessKeyResult.SHOW_HOME) {
							Fragment homeFragment = listener.createHomeFragment();
							addMainFragmentTransaction(homeFragment);
						}
						addPostProcessTransaction(fragment);
						return;
					}
				}
			} else {
				// A request from a fragment that is not on top still calls onBeforeProcessBackKey,
				// but its result is ignored.
				listener.onBeforeProcessBackKey();
			}
		}
	}
	
	
	public void goUp() {
		mTransactionManager.addTransaction(new TransactionManager.GoUpTransaction());
	}
	
	/**
	 * A null flag string counts as absent.
	 */
	private boolean hasFlag(CharSequence flags, String flag) {
		return flags != null && flags.toString().contains(flag);
	}
	
	/**
	 * Looks down the stack from one below the top for the nearest screen marked with the go-up
	 * flag and pops everything above it. An unmarked lower pager's pages stop counting as
	 * candidates. With no marker, the deepest "add_single_fragment" seen is used. Example: [Home
	 * add_single marked, remove_single, B add_single] pops above index 0 and returns to Home.
	 */
	void goUpFromQueue() {
		int count = mFragmentManager.getBackStackEntryCount();
		boolean isTopPagerFragment = false;
		String transactionName = mFragmentManager.getBackStackEntryAt(count - 1).getName();
		// When the top is a page, page entries below it up to its own "add_view_pager" belong to
		// the top pager and are not candidates.
		if (transactionName.equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
			isTopPagerFragment = true;
		}

		int resultIndex = -1;
		int lastMainIndex = -1;
		int index = count - 2;
		for ( ; index >= 0; index--) {
			BackStackEntry entry = mFragmentManager.getBackStackEntryAt(index);
			transactionName = entry.getName();
			CharSequence breadCrumb = entry.getBreadCrumbTitle();
			CharSequence fragmentFlags = breadCrumb == null ? null : breadCrumb.toString(); 
			if (transactionName.equals(TRANSACTION_ADD_VIEW_PAGER)) {
				
				if (!isTopPagerFragment) {
					if (hasFlag(fragmentFlags, FLAG_GO_UP)) {
						// keep the page fragment found above this pager
						break;
					}
					// A lower pager without the flag drops the page candidate taken above it, so a
					// deeper screen can be chosen.
					resultIndex = -1;
				} else {
					isTopPagerFragment = false;
				}
			} else if (transactionName.equals(TRANSACTION_ADD_SINGLE_FRAGMENT)) {
				lastMainIndex = index;
				if (hasFlag(fragmentFlags, FLAG_GO_UP)) {
					resultIndex = index;
					break;
				}
			} else if (transactionName.equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
				if (!isTopPagerFragment) {
					if (resultIndex == -1) {
						// The highest page entry of a lower pager becomes the candidate, and also
						// the fallback target.
						resultIndex = lastMainIndex = index;
					}
				}
			}
		}
		
		if (resultIndex == -1 && lastMainIndex != -1) {
			Log.v("ScreenNavigator::goUp: no marker found but have fragments to pop");
			resultIndex = lastMainIndex;
		}
		
		if (resultIndex != -1) {
			int id = mFragmentManager.getBackStackEntryAt(resultIndex).getId();
			Log.v("NAV Go up to " + resultIndex + " " + id);
			mFragmentManager.popBackStack(id, 0);
			// popBackStack only enqueues the pop, so getCurrentFragment still returns the screen
			// being left, and its result goes to its target.
			addPostProcessTransaction(getCurrentFragment());
		} else {
			Log.v("ScreenNavigator::goUp: nothing found");
			// No target found: the root entry's class name goes to the listener, which decides as
			// it does for the back key.
			BackStackEntry entry = mFragmentManager.getBackStackEntryAt(0);
			String fragmentTag = entry.getBreadCrumbShortTitle().toString();
			BackStackProcessKeyResult processResult = listener.onBackStackEmptyByUpKey(fragmentTag);
			
			if (processResult != BackStackProcessKeyResult.NOTHING_TO_DO) {
				int id = entry.getId();
				mFragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				if (processResult == BackStackProcessKeyResult.SHOW_HOME) {
					Fragment homeFragment = listener.createHomeFragment();
					addMainFragmentTransaction(homeFragment);
				}
				addPostProcessTransaction(getCurrentFragment());
				return;
			}
		}
	}
	
	public void goHome() {
		mTransactionManager.addTransaction(new TransactionManager.GoHomeTransaction());
	}
	
	/**
	 * When the root entry is the home screen, pops down to it and keeps the home's own entries.
	 * Otherwise pops the whole stack and adds a new home screen.
	 */
	void goHomeFromQueue() {
		BackStackEntry entry = mFragmentManager.getBackStackEntryAt(0);
		String fragmentTag = entry.getBreadCrumbShortTitle().toString();
		if (listener.isHomeFragment(fragmentTag)) {
			Log.d("ScreenNavigator::goHomeFromQueue Home is root fragment - go for it");
			
			int count = mFragmentManager.getBackStackEntryCount();
			int result = -1; //	pop only transactions from this logic 
			String transactionName = entry.getName();
			// A single-fragment home keeps only entry 0. A pager home keeps entry 0 and the page
			// entries right after it, and result is the last of those. A pager home with no page
			// entries leaves result at -1, so nothing is popped.
			if (transactionName.equals(TRANSACTION_ADD_SINGLE_FRAGMENT)) {
				result = 0;
			} else {
				if (transactionName.equals(TRANSACTION_ADD_VIEW_PAGER)) {
					int index = 1;
					for ( ; index < count; index++) {
						entry = mFragmentManager.getBackStackEntryAt(index);
						if (!entry.getName().equals(TRANSACTION_ADD_PAGER_FRAGMENT)) {
							break;
						}
						result = index;
					}
				} else {
					throw new IllegalStateException("unknown home transaction");
				}
			}
			// Pops only when entries exist above the home's last entry. Example: result 2 with 6
			// entries pops entries 3 to 5.
			if (result >= 0 && result < count - 1) {
				int id = mFragmentManager.getBackStackEntryAt(result).getId();
				Log.v("NAV Go home to " + result + " " + id);
				mFragmentManager.popBackStack(id, 0);
				addPostProcessTransaction(getCurrentFragment());
			} else {
				Log.d("ScreenNavigator::goHomeFromQueue nothing to pop");
			}
		} else {
			Log.d("ScreenNavigator::goHomeFromQueue pop everything and push home");
			int id = entry.getId();
			mFragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			Fragment homeFragment = listener.createHomeFragment();
			addMainFragmentTransaction(homeFragment);
			// getCurrentFragment is read before the queued pops run, so it is the screen being
			// left.
			addPostProcessTransaction(getCurrentFragment());
		}
	}
	
	/**
	 * Holds the queue until the follow-up action runs. That action reports the fragment now on
	 * top, which may be another dialog, then delivers the dismissed dialog's result, tells the
	 * listener, and resumes the queue.
	 */
	private void notifyDialogDismiss(final Fragment fragment) {
		pendingTransaction = true;
		listener.fragmentManagerEnqueueAction(new Runnable() {
			@Override
			public void run() {
				pendingTransaction = false;

				// cleaning after dialog fragment dismiss	
				listener.fragmentManagerCleanActiveIndexes();
				
				Fragment newFragment = getCurrentFragmentCheckingDialog(); 
				
				if (newFragment == null) {
					Log.e("ScreenNavigator::notifyDialogDismiss just dialog been shown");
				} else {
					notifyFragmentChanged(newFragment, true, false);
				}

				notifyFragmentResult(fragment);
				
				listener.onDialogClosed(fragment);

				processTransactionQueue();
			}
		}, false);
	}
	
	/**
	 * Title changes count only for the current top screen.
	 */
	public void notifyFragmentTitleChanged(Fragment fragment) {
		Fragment topFragment = getCurrentFragment(); 
		if (fragment == topFragment) {
			setTitleByFragment(fragment);
		} 
	}
	
	/**
	 * The pager's title wins when it has one. Otherwise the fragment's own title is used, passing
	 * true when no pager is shown. When both are null, the current title stays.
	 */
	private void setTitleByFragment(Fragment fragment) {
		ViewPagerFragment viewPagerFragment = getCurrentViewPager();
		String title = null;
		if (viewPagerFragment != null) {
			title = viewPagerFragment.getFragmentTitle(true);
		}
		if (title == null) {
			if (fragment instanceof FragmentTitleProvider) {
				title = ((FragmentTitleProvider) fragment).getFragmentTitle(viewPagerFragment == null);
			}
		}
		if (title != null) {
			listener.setTitle(title);
		}
	}

	public String getFragmentTag(Fragment fragment) {
		return fragment.getClass().getCanonicalName();
	}
	
	/**
	 * The back key goes to the top screen, then to the pager, and otherwise queues a
	 * user-initiated goBack, so it always returns true. Any other key goes only to the top-level
	 * fragment, and the method returns false if that fragment does not handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("ScreenNavigator: onKeyDown, catched button" + keyCode);
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment topFragment = getCurrentFragment();
			if (topFragment instanceof IFragmentBackButtonListener && ((IFragmentBackButtonListener) topFragment).handleBackButton()) {
				Log.v("ScreenNavigator: onKeyDown, fragment handled back button"); 
			} else {
				ViewPagerFragment viewPaper = getCurrentViewPager();
				if (viewPaper instanceof IFragmentBackButtonListener && ((IFragmentBackButtonListener) viewPaper).handleBackButton()) {
					Log.v("ScreenNavigator: onKeyDown, view pager handled back button"); 
				} else {
					goBack(topFragment, true);
				}
			}
		} else {
			Fragment fragment = getCurrentTopLevelFragment();
			if (fragment instanceof FragmentKeyListener && ((FragmentKeyListener) fragment).onKeyDown(keyCode, event)) { 
				Log.v("ScreenNavigator: onKeyDown, fragment handled key"); 			
			} else {
				Log.v("ScreenNavigator: onKeyDown, not handled button"); 
				handled = false;
			}
		}
		return handled;
	}
	
	/**
	 * Blocks showing a fragment whose class equals that of the current dialog or of the top-level
	 * screen, unless that fragment implements FragmentNavigation and allows it. Example: a second
	 * instance of the dialog class already shown is refused unless that dialog allows it.
	 */
	private boolean canShowNewFragmentAboveTop(Fragment newFragment, boolean dialog) {
		String newClassName = newFragment.getClass().getName();
		
		Fragment fragment = null;
		String fragmentClassName = null;
		
		if (dialog) {
			fragment = getCurrentDialog();
		}

		if (fragment == null) {
			fragment = getCurrentTopLevelFragment();
		}
		if (fragment != null) {
			fragmentClassName = fragment.getClass().getName();
		}
		
		boolean result = true;
		if (newClassName.equals(fragmentClassName)) {
			result = false;
			//	allow to have different dialogs in one activity
			if (fragment instanceof FragmentNavigation) {
				FragmentNavigation navigationFragment = (FragmentNavigation) fragment;
				result = navigationFragment.canShowNewFragmentAbove(newFragment);
			}
		}
		Log.d("ScreenNavigator::checkWithTopFragment " + newClassName + "-" + fragmentClassName + result);
		return result;
	}
	
	/**
	 * Every screen change also gives queued service dialogs a chance to show.
	 */
	private void notifyFragmentChanged(Fragment newFragment, boolean goBack, boolean noDialog) {
		listener.onFragmentShown(newFragment, goBack, noDialog, false);
		mServiceDialogProviders.processServiceDialogProviders();
	}
	
	/**
	 * Returns true when processing must wait, either for a pending transaction or because the
	 * activity is not resumed.
	 */
	private boolean mustHoldTransactions() {
		boolean resumed = listener.isActivityResumed();
		boolean locked = pendingTransaction; 
		// result means processing may go ahead, so the method returns its negation, and a held
		// queue also logs the back-stack dump.
		boolean result = !locked && resumed; 
		if (!result) {
        	Log.w("checkPreCreateTransaction " + locked 
        			+ ", isResumed() " + resumed);
        	Log.w(getFragmentManagerStateDump());
		}
		return !result;
	}
	
	/**
	 * Lists entries from top to bottom, one per line: index, id, name, short bread crumb title and
	 * bread crumb title.
	 */
	public String getFragmentManagerStateDump() {
		int count = mFragmentManager.getBackStackEntryCount();
		StringBuffer sb = new StringBuffer();
		for (int i = count - 1; i >= 0; i--) {
			BackStackEntry bse = mFragmentManager.getBackStackEntryAt(i);
			String name = bse.getName();
			sb.append(i);
			sb.append(" ");
			sb.append(bse.getId());
			sb.append(" ");
			sb.append(name);
			sb.append(" ");
			sb.append(bse.getBreadCrumbShortTitle());
			sb.append(" ");
			sb.append(bse.getBreadCrumbTitle());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * With an empty queue and an empty back stack, the activity is finished. Otherwise at most one
	 * transaction runs per call, and later ones wait for a follow-up action, a new addition or
	 * onActivityResume to call this again.
	 */
	public void processTransactionQueue() {
		if (mTransactionManager.hasNoTransactions()) {
			int stackSize = mFragmentManager.getBackStackEntryCount();
			if (stackSize == 0) {
				Log.d("ScreenNavigator::processTransactionQueue. finish");
				listener.finish();
			}
		} else if (!mustHoldTransactions()) {
			Transaction transaction = mTransactionManager.getTransaction();
			if (transaction != null) {
				transaction.execute(this);
			}
		}
	}
	
	/**
	 * Follows the fragment's target link. The requested fragment and stored result are cleared
	 * before delivery, so the handler can start a new request. Delivery happens only when a result
	 * was set and the target implements FragmentResultHandler.
	 */
	private void notifyFragmentResult(Fragment fragment) { 
		Fragment targetFragment = fragment.getTargetFragment();
		if (targetFragment instanceof FragmentNavigation) {  
			Log.d("ScreenNavigator::notifyFragmentResult " + targetFragment); 
			FragmentNavigation targetNavigationFragment = ((FragmentNavigation) targetFragment);
			FragmentResult fragmentResult = targetNavigationFragment.getFragmentResult();
			targetNavigationFragment.setRequestedFragment(null); 
			targetNavigationFragment.setFragmentResult(null); 
			if (fragmentResult != null) { 
				if (targetFragment instanceof FragmentResultHandler) {
					FragmentResultHandler handlerFragment = (FragmentResultHandler) targetFragment;
					handlerFragment.onFragmentResult(fragmentResult.getRequestCode(), 
							fragmentResult.getResultCode(),
							fragmentResult.getResultData());
				}
			}
		}
	}

	/**
	 * Re-reads a fragment reference saved by saveRequestedFragment under the same key.
	 */
	public Fragment restoreRequestedFragment(Bundle inState, String key) {
		return mFragmentManager.getFragment(inState, key);
	}

	public void saveRequestedFragment(Bundle outState, String key, Fragment requestedFragment) {
		// Stores a reference to the fragment in the state bundle through the fragment manager, so
		// it can be looked up again after re-creation.
		mFragmentManager.putFragment(outState, key, requestedFragment); 
	}
	
}
