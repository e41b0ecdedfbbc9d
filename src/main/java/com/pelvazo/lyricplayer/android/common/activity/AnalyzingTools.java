/*
 * Checks, as a background debug task, the integer request-code constants declared by the app's
 * fragment classes. The task loads every app class from the APK's dex file into a map of DescClass
 * nodes, links each node to its superclass and direct interfaces when those are also in the map,
 * then walks down from the three fragment root classes. Each node validates its own REQUEST_
 * fields, then checks that its codes start at or above the limit set by the nearest ancestor that
 * declares any. Problems go to the log, and only an overall message reaches the owning activity.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

class AnalyzingTools {
	/**
	 * One node of the class tree; buildClasses fills mParent, mChildren and mInterfaces, and
	 * parseRequests fills the request fields.
	 */
	private static class DescClass {
		public DescClass mParent;
		public final Class<?> mClass;
		public final HashSet<DescClass> mInterfaces;
		public final HashSet<DescClass> mChildren;

		/**
		 * Lowest and highest code among the REQUEST_ fields other than REQUEST_MAX; they start at
		 * Integer.MAX_VALUE and MIN_VALUE and stay there when there are no codes.
		 */
		public int mRequestMin;
		public int mRequestMax;

		/**
		 * Value of REQUEST_MAX, or null when the class does not declare it.
		 */
		public Integer mRequestMaxField;
		/**
		 * Lowest code a descendant may use, the larger of mRequestMax + 1 and REQUEST_MAX: with
		 * codes 1 and 3 and REQUEST_MAX=10 it is max(4, 10) = 10.
		 */
		public int mRequestMinForChildren;

		/**
		 * Maps each request code to its field name; SparseArray keeps its keys sorted, so index 0
		 * holds the lowest code.
		 */
		public final SparseArray<String> mRequests;

		public final String mLogName;

		/**
		 * Memoised outcome of parseRequests, null until the first call, so a class linked under
		 * several parents is checked and logged once.
		 */
		private Boolean mParseRequestsResult;

		public DescClass(Class<?> clz) {
			mClass = clz;
			mInterfaces = new HashSet<DescClass>();
			mChildren = new HashSet<DescClass>();
			mRequests = new SparseArray<String> ();

			// getSimpleName is empty for anonymous classes, so log lines fall back to the binary
			// name.
			String nm = mClass.getSimpleName();
			if (TextUtils.isEmpty(nm)) {
				nm = mClass.getName();
			}
			mLogName = nm;
		}

		/**
		 * Errors go to the error log with their throwable, plain findings to the debug log.
		 */
		public void report(String msg, Throwable err) {
			if (err != null) {
				Log.e("AnalyzingTools::DescClass::report: [" + mLogName + "] " + msg, err);
			} else {
				Log.d("AnalyzingTools::DescClass::report: [" + mLogName + "] " + msg);
			}
		}

		public void report(String msg) {
			report(msg, null);
		}

		/**
		 * Only meaningful after parseRequests has run on this node, since before that the map is
		 * empty and REQUEST_MAX is null.
		 */
		public boolean hasRequestInfo() {
			return (mRequests.size() > 0) || mRequestMaxField != null;
		}

		/**
		 * Validates this class's own request fields, then its codes against the nearest ancestor's
		 * limit, then recurses into its children, folding every failure into one result; returns
		 * true only when nothing was reported here or below.
		 */
		public boolean parseRequests() {
			if (mParseRequestsResult == null) {
				boolean hasIssue = false;

				mRequestMin = Integer.MAX_VALUE;
				mRequestMax = Integer.MIN_VALUE;

				final Field[] fields = mClass.getDeclaredFields();
				int val;
				for (Field fld : fields) {
					// Needed so getInt can also read private constants.
					fld.setAccessible(true);
					String fldNm = fld.getName();
					if (fldNm.startsWith("REQUEST_")) {
						// static and final?
						int attrs = fld.getModifiers();
						// A non-static field is reported and skipped; a static one is still
						// checked for type and value even when it is not final.
						if (! Modifier.isStatic(attrs)) {
							report("request field[" + fldNm + "] is not static");
							hasIssue = true;
						} else {
							if (! Modifier.isFinal(attrs)) {
								report("request field[" + fldNm + "] is not final");
								hasIssue = true;
							}
							// field type?
							if (!int.class.equals(fld.getType())) {
								report("request field[" + fldNm + "] is not int");
								hasIssue = true;
							} else {
								// value?
								try {
									// The field is static, so Field.getInt ignores the object
									// argument.
									val = fld.getInt(fldNm);
								} catch (Exception err) {
									report("reading request field[" + fldNm + "] failed", err);
									hasIssue = true;
									// cannot do anything useful
									continue;
								}
								// Zero and negative values are reported but still recorded below.
								if (val <= 0) {
									report("request field[" + fldNm + "]=" + val + " <= 0");
									hasIssue = true;
								}
								// REQUEST_MAX is kept apart and does not count toward mRequestMin
								// or mRequestMax.
								if (fldNm.equals("REQUEST_MAX")) {
									mRequestMaxField = Integer.valueOf(val);
								} else {
									// duplicates?
									String dupeFldNm = mRequests.get(val);
									// A repeated value is reported and not recorded, so the code
									// keeps the first field name seen.
									if (dupeFldNm != null) {
										report("reading request field[" + fldNm + "] value duplicates field[" + dupeFldNm + "]");
										hasIssue = true;
									} else {
										mRequests.put(val, fldNm);
										if (mRequestMax < val) {
											mRequestMax = val;
										}
										if (mRequestMin > val) {
											mRequestMin = val;
										}
									}
								}
							} // int type?
						} // static?
					}
				} // for

				if (hasRequestInfo()) {
					// REQUEST_MAX set?
					if (mRequests.size() > 0) {
						// A class with codes must also declare REQUEST_MAX above its highest code,
						// e.g. codes up to 3 need REQUEST_MAX of 4 or more.
						if (mRequestMaxField == null) {
							report("request REQUEST_MAX not defined");
							hasIssue = true;
						} else {
							if (mRequestMaxField.intValue() <= mRequestMax) {
								report("request REQUEST_MAX=" + mRequestMaxField + " should be >" + mRequestMax);
								hasIssue = true;
							}
						}
					}
					// With only REQUEST_MAX declared the limit is REQUEST_MAX itself; with only
					// codes it is the highest code plus one.
					mRequestMinForChildren = Math.max(
							(mRequests.size() > 0) ? (mRequestMax + 1) : Integer.MIN_VALUE,
							(mRequestMaxField != null) ? mRequestMaxField.intValue() : Integer.MIN_VALUE);

					// ok, so I have requests here
					// lets say they are good
					// how do they relate to the parent?
					DescClass haveRequestsAncestor = mParent;
					// Skips ancestors without request fields so the limit comes from the nearest
					// one that has them; mParent follows superclasses only, not interfaces.
					while ((haveRequestsAncestor != null) && !haveRequestsAncestor.hasRequestInfo()) {
						haveRequestsAncestor = haveRequestsAncestor.mParent;
					}

					if (haveRequestsAncestor != null) {
						// A class that declares only REQUEST_MAX must not set it below the
						// ancestor's limit, e.g. 8 is reported when that limit is 10.
						if (mRequests.size() <= 0) {
							if (mRequestMaxField != null && mRequestMaxField.intValue() < haveRequestsAncestor.mRequestMinForChildren) {
								report("request REQUEST_MAX=" + mRequestMaxField + " should be >=" +
										haveRequestsAncestor.mRequestMinForChildren + " as per parent class [" +
										haveRequestsAncestor.mLogName + "]");
								hasIssue = true;
							}
						} else {
							// found an ancestor - is it within limits?
							if (mRequestMin < haveRequestsAncestor.mRequestMinForChildren) {
								// Checking the lowest own code covers all of them, e.g. codes 5
								// and 12 under a limit of 10 fail on 5; valueAt(0) names that
								// lowest field.
								report("minimum request code " + mRequests.valueAt(0) + "=" + mRequestMin +
										" should be >=" + haveRequestsAncestor.mRequestMinForChildren + " as per parent class [" +
										haveRequestsAncestor.mLogName + "]");
								hasIssue = true;
							}
						}
					}
				} // if has request info

				// it is ok?
				// crawl for children
				for (DescClass item : mChildren) {
					// Children are parsed after this node's limit is stored, so a subclass reached
					// here finds its parent's mRequestMinForChildren ready.
					if (!item.parseRequests()) {
						hasIssue = true; // no return here! keep checking
					}
				}

				// Stored so later calls, from another parent or root, reuse the result without
				// logging again.
				mParseRequestsResult = Boolean.valueOf(!hasIssue);
			}

			return mParseRequestsResult.booleanValue();
		} // parseRequests
	} // class DescClass

	/**
	 * Runs the whole analysis off the main thread and hands a short summary string to
	 * DebugToolsActivity.
	 */
	public static class TaskAnalyzeFragmentClasses extends AsyncTaskCompat<Void, Void, TaskResult<String>> {
		/**
		 * Starting points of the walk; each must be among the loaded classes, or the run is marked
		 * as having issues.
		 */
		private static final Class<?>[] ROOT_CLASSES = new Class<?>[] {
			AbsFragment.class,
			AbsListFragment.class,
			AbsDialogFragment.class,
		};

		private DebugToolsActivity mOwner;
		private Context mContext;
		/**
		 * Every loaded app class mapped to its node, rebuilt on each run.
		 */
		private HashMap<Class<?>, DescClass> mClasses;

		public TaskAnalyzeFragmentClasses(DebugToolsActivity owner) {
			mOwner = owner;
			mContext = mOwner.getApplicationContext();
		}

		@Override
		protected TaskResult<String> doInBackground(Void... params) {
			boolean hasIssues = false;
			try {
				mClasses = new HashMap<Class<?>, DescClass>();
				buildClasses();

				// A class reachable from more than one root is parsed once, thanks to the memoised
				// result.
				for (Class<?> cur : ROOT_CLASSES) {
					DescClass desc = mClasses.get(cur);
					if (desc == null) {
						Log.d("DebugToolsActivity::TaskAnalyzeFragmentClasses::doInBackground: root class[" +
								cur.getSimpleName() + "] not found");
						hasIssues = true;
					} else {
						if (!desc.parseRequests()) {
							hasIssues = true;
						}
					}
				} // for

				final String out;
				if (hasIssues) {
					out = "There are issues.\nSee log for details.";
				} else {
					out = "All's ok!";
				}
				return new TaskResult<String>(out);
			} catch (Throwable err) {
				Log.e("DebugToolsActivity::TaskAnalyzeFragmentClasses::doInBackground: failed", err);
				return new TaskResult<String>(err);
			}
		}

		@Override
		protected void onPostExecute(TaskResult<String> result) {
			// A cancelled task does not call back into the owner.
			if (!isCancelled()) {
				final String msg;
				if (result != null) {
					msg = result.mData;
				} else {
					msg = null;
				}
				mOwner.onTaskCompleted(msg);
			}
		}

		/**
		 * Loads every class in the APK dex whose name starts with com.pelvazo.; classes that fail
		 * to load are skipped silently.
		 */
		private void buildClasses() throws IOException {
			// sourceDir is the installed APK's path, which DexFile opens to list the class names
			// it contains.
			String pathApk = mContext.getApplicationInfo().sourceDir;
			DexFile dex = new DexFile(pathApk);

			Enumeration<String> itr = dex.entries();
			Class<?> curClass;
			DescClass desc;
			try {
			while (itr.hasMoreElements()) {
				String cur = itr.nextElement();
				if (cur.startsWith("com.pelvazo.")) {
					try {
						// Class.forName also runs static initializers, so a class whose
						// initializer throws is skipped like one that fails to load.
						curClass = Class.forName(cur);
						desc = new DescClass(curClass);
					} catch (Throwable err) {
						// ignore
						curClass = null;
						desc = null;
					}
					if (curClass != null && desc != null) {
						mClasses.put(curClass, desc);
					}
				} // if
			} // while
			} finally {
				// Closed in finally so the dex file is released even if the enumeration fails.
				dex.close();
			}

			Log.d("AnalyzingTools::TaskAnalyzeFragmentClasses::buildClasses: cnt=" + mClasses.size());

			// now establish relations
			Class<?>[] interfaceClasses;
			DescClass superDesc;
			// Second pass, after all classes are loaded, so links do not depend on the order in
			// which classes appear in the dex.
			for (Class<?> cur : mClasses.keySet()) {
				desc = mClasses.get(cur);

				// crawl up the class chain
				Class<?> superClass = cur.getSuperclass();
				// A superclass outside the map, such as a framework class, or a null superclass
				// gives no node, so the chain stops there.
				superDesc = mClasses.get(superClass);
				if (superDesc != null) {
					superDesc.mChildren.add(desc);
					desc.mParent = superDesc;
				}

				// now, crawl the interfaces
				interfaceClasses = cur.getInterfaces();
				// Interfaces list this class in their mChildren, so it is also parsed from them,
				// but they never become its mParent.
				for (Class<?> curItf : interfaceClasses) {
					DescClass curItfDesc = mClasses.get(curItf);
					if (curItfDesc != null) {
						desc.mInterfaces.add(curItfDesc);
						curItfDesc.mChildren.add(desc);
					}
				} // for
			} // for

			Log.d("AnalyzingTools::TaskAnalyzeFragmentClasses::buildClasses: relations built");
		} // buildClasses
	} // class TaskAnalyzeFragmentClasses
}
