package com.pelvazo.lyricplayer.android;

import com.pelvazo.common.model.SwitchActivityConfig;

import java.util.Vector;

/**
 * This class helps to handle transitions that we want to execute one after another, but whose
 * results take some time to come back.
 */
public class TransitionsManager 
{
	
	public interface TransitionListener
	{
		/**
		 * Invoked when the transition in progress has been marked as finished
		 */
		public void onTransitionFinished();
		
		/**
		 * Invoked when a new transition has been added to the queue
		 */
		public void onTransitionAdded();

	}
	
	/**
	 * Each transaction goes with an action. It can possibly also have some input data.
	 */
	public static abstract class TransitionAction
	{
	}
	
	/**
	 * Transition to a new major section
	 */
	public static class TransitionActionMajor extends TransitionAction
	{
		private TabConfiguration.MajorSection mSection;
		private boolean mCloseSamePrevious = false;

		public TransitionActionMajor(TabConfiguration.MajorSection pSection)
		{
			mSection = pSection;
		}
		
		/**
		 * Constructor
		 * @param pSection the section to going to
		 * @param closeSamePreviousSection when true, then should close the previous major section, if its
		 * the same as the current one.
		 */
		public TransitionActionMajor(TabConfiguration.MajorSection pSection, boolean closeSamePreviousSection)
		{
			mSection = pSection;
			mCloseSamePrevious = closeSamePreviousSection;
		}
		
		public TabConfiguration.MajorSection getSection()
		{
			return mSection;
		}
		
		public void setCloseSamePrevious(boolean closeSamePrevious) {
            mCloseSamePrevious = closeSamePrevious;
        }
		
		public boolean isCloseSamePrevious() {
			return mCloseSamePrevious;
		}
	}
	
	/**
	 * Transition between sub sections inside a major Section
	 */
	public static class TransitionActionMinor extends TransitionAction
	{
		private SwitchMinorConfig mConfig;
		
		public TransitionActionMinor(SwitchMinorConfig pConfig)
		{
			mConfig = pConfig;
		}
		
		public SwitchMinorConfig getConfig()
		{
			return mConfig;
		}
	}
	
	/**
	 * Transition to a new activity within one of the tabs
	 */
	public static class TransitionActionActivity extends TransitionAction
	{
		private SwitchActivityConfig mConfig;
		
		public TransitionActionActivity(SwitchActivityConfig pConfig)
		{
			mConfig = pConfig;
		}
		
		public SwitchActivityConfig getConfig()
		{
			return mConfig;
		}
	}

	
	
	private TransitionListener mListener = null;
	private Vector<TransitionAction> mQueue = new Vector<TransitionAction>();
	
	/**
	 * Indicates if a transition is currently in progress.
	 */
	private boolean mInProgress = false;

	
	/**
	 * Constructor
	 * @param pListener the listener notified about added and finished transitions
	 */
	public TransitionsManager(TransitionListener pListener)
	{
		mListener = pListener;
	}

	
	/**
	 * Add a new transition to a major section
	 */
	public void addMajorTransition(TabConfiguration.MajorSection section)
	{
		mQueue.add(new TransitionActionMajor(section));
		if (null != mListener)
		{
			mListener.onTransitionAdded();
		}
	}
	
	/**
	 * Add a new transition to a major section
	 * @param closeSamePreviousSection when true, then should close the previous major section, if its
	 * the same as the current one.
	 */
	public void addMajorTransition(TabConfiguration.MajorSection section, boolean closeSamePreviousSection)
	{
		mQueue.add(new TransitionActionMajor(section, closeSamePreviousSection));
		if (null != mListener)
		{
			mListener.onTransitionAdded();
		}
	}
	
	/**
	 * Add a new minor transition to a minor section 
	 */
	public void addMinorTransition(SwitchMinorConfig cfg)
	{
		mQueue.add(new TransitionActionMinor(cfg));
		if (null != mListener)
		{
			mListener.onTransitionAdded();
		}
	}
	
	/**
	 * Add a new activity transition within a section 
	 */
	public void addActivityTransition(SwitchActivityConfig cfg)
	{
		mQueue.add(new TransitionActionActivity(cfg));
		if (null != mListener)
		{
			mListener.onTransitionAdded();
		}
	}
	
	
	/**
	 * Get the last transition added into the queue,
	 * and delete the whole queue.
	 * @return the last TransitionAction inside the queue, or null if the queue is empty
	 */
	public synchronized TransitionAction getLastTransitionAction()
	{
		TransitionAction action = null;
		if (!mQueue.isEmpty())
		{
			action = mQueue.elementAt(mQueue.size()-1);
			mQueue.clear();
		}
		return action;
	}
	
	public boolean isQueueEmpty()
	{
		return mQueue.isEmpty();
	}
	
	
	/**
	 * Mark that there is a transition currently in progress
	 */
	public void markTransitionInProgress()
	{
		mInProgress = true;
	}
	
	public boolean isTransitionInProgress()
	{
		return mInProgress;
	}	
	
	
	/**
	 * Should be called after a transition has been finished. Marks that the
	 * last transition action is finished and notifies the listener.
	 */
	public void markTransitionFinished()
	{
		if (true == mInProgress)
		{
			mInProgress = false;
			
			// Let the listener check if there is another transition waiting in the queue
			if (null != mListener)
			{
				mListener.onTransitionFinished();
			}
		}
	}

}
