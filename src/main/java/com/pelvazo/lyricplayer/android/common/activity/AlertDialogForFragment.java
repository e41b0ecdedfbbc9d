/*
 * Builds an AlertDialog whose closing is handed to an AbsDialogFragment. Buttons, item clicks and
 * cancel all call dismissFragment, which asks the fragment's screen navigator to go back; within
 * this class only dismissFromFragment really closes the window. The button and item setters just
 * store labels, flags and listeners in fields. setFragment then runs apply, which builds a
 * RecycleListView with a matching adapter and installs it as the dialog's view, so item setters
 * must be called before setFragment. A shared mButtonClicked flag stops a second button press from
 * running once the first one has been accepted.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.library.R;

public class AlertDialogForFragment extends AlertDialog implements DialogForFragmentController {
private AbsDialogFragment mFragment;

private CharSequence[] mItems;
public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
private boolean[] mCheckedItems;
public DialogInterface.OnClickListener mOnClickListener;
public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
/**
 * -1 means no preselected row; apply only checks and scrolls to the row when this is 0 or more.
 */
public int mCheckedItem = -1;
private Cursor mCursor;
private String mLabelColumn;
/**
 * Cursor column read in multi-choice cursor mode; a row counts as checked only when its integer
 * value equals 1.
 */
public String mIsCheckedColumn;
private boolean mIsSingleChoice;

private ListAdapter mAdapter;

private Context mContext;
private LayoutInflater mInflater;
private ListView mListView;

private int mListLayout;
private int mListItemLayout;
private int mMultiChoiceItemLayout;
private int mSingleChoiceItemLayout;

private boolean mIsMultiChoice;


/**
 * A listener that can veto a click: returning false from onClickExt leaves the dialog open, while
 * true lets the click go on to close it.
 */
public interface OnClickListenerExt extends DialogInterface.OnClickListener {
    public boolean onClickExt(DialogInterface dialog, int which);
}

/**
 * Wraps every button listener so that a press is handled once: the first click sets
 * mButtonClicked, runs the caller's listener and asks the fragment to close the dialog, and later
 * clicks are only logged.
 */
private class InternalButtonClickListener implements DialogInterface.OnClickListener {
    private final DialogInterface.OnClickListener mListener;
    
    public InternalButtonClickListener(DialogInterface.OnClickListener l) {
        mListener = l;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mButtonClicked) {
            Log.e("AlertDialogForFragment::InternalButtonClickListener::onClick: w=" + which + " - already clicked");
        } else {
            mButtonClicked = true;
            // For an OnClickListenerExt, onClickExt runs first. False resets the flag so the
            // button can be pressed again; true falls through, calls the plain onClick as well,
            // and then closes the dialog.
            if (mListener instanceof OnClickListenerExt && !((OnClickListenerExt) mListener).onClickExt(dialog, which))
                mButtonClicked = false;
            else {
                if (mListener != null)
                    mListener.onClick(dialog, which);
                // Passes false because a button press is reported to the navigator as a normal
                // close, not a cancel.
                dismissFragment(false);
            }
        }
    }
}

public AlertDialogForFragment(Context context) {
    super(context);
    init();
}

public AlertDialogForFragment(Context context, int theme) {
    super(context, theme);
    init();
}

public AlertDialogForFragment(Context context, boolean cancelable, OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
}

/**
 * Looks up the four list layouts at indices 0 to 3 of the theme's AlertDialog style, falling back
 * to the library's select_dialog layouts when the theme leaves an entry unset.
 */
private void init() {
    mContext = getContext();
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
    mListLayout = a.getResourceId(0, R.layout.select_dialog);
    mMultiChoiceItemLayout = a.getResourceId(1, R.layout.select_dialog_multichoice);
    mSingleChoiceItemLayout = a.getResourceId(2, R.layout.select_dialog_singlechoice);
    mListItemLayout = a.getResourceId(3, R.layout.select_dialog_item);
    // The TypedArray has to be recycled after reading; the resource ids already copied into the
    // fields stay valid.
    a.recycle();

}

/** Overriden to not dismiss the dialog ourself and let the Fragment handle it. */
@Override
public void dismiss() {
    Log.d("AlertDialogForFragment::dismiss");
}

@Override
public void cancel() {
    Log.d("AlertDialogForFragment::cancel");
    // The back key or an outside touch ends up here, and true tells the navigator the dialog was
    // canceled rather than confirmed.
    dismissFragment(true);
}

@Override
public void setFragment(AbsDialogFragment f) {
    // Attaching the fragment is what builds the list, so items set after this call are not shown
    // until setFragment runs again.
    mFragment = f;
    apply();
}

@Override
public void dismissFromFragment() {
    // Closes the real window and detaches the fragment; afterward, dismissFragment has no fragment
    // to route through, so cancel and button presses throw.
    super.dismiss();
    mFragment = null;
}

private void dismissFragment(boolean wasCanceled) {
    if (mFragment != null) {
        // The navigator receives the fragment itself together with the cancel flag and takes care
        // of tearing the dialog down.
        mFragment.getScreenNavigator().goBack(mFragment, wasCanceled);
    } else {
        throw new IllegalStateException("AlertDialogForFragment::dismissFragment no Fragment");
    }
}

public void setMessage(int resourceId) {
    setMessage(getContext().getText(resourceId));
}

public void setNegativeButton(int resourceId, final OnClickListener listener) {
    setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(resourceId), new InternalButtonClickListener(listener));
}

public void setNegativeButton(CharSequence text, final OnClickListener listener) {
    setButton(DialogInterface.BUTTON_NEGATIVE, text, new InternalButtonClickListener(listener));
}

public void setPositiveButton(int resourceId, final OnClickListener listener) {
    setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(resourceId), new InternalButtonClickListener(listener));
}

public void setPositiveButton(CharSequence text, final OnClickListener listener) {
    setButton(DialogInterface.BUTTON_POSITIVE, text, new InternalButtonClickListener(listener));
}

public void setNeutralButton(int resourceId, final OnClickListener listener) {
    setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(resourceId), new InternalButtonClickListener(listener));
}

/**
 * Item setters only record data and the listener; no view is touched until apply runs.
 */
public void setItems(int itemsId, final OnClickListener listener) {
    mItems = getContext().getResources().getTextArray(itemsId);
    mOnClickListener = listener;
}

public void setItems(CharSequence[] items, final OnClickListener listener) {
    mItems = items;
    mOnClickListener = listener;
}

public void setItems(ListAdapter adapter, final OnClickListener listener) {
    mAdapter =  adapter;
    mOnClickListener = listener;
}

/**
 * Single-choice lists stay open on item taps, so the dialog closes only through a button or
 * cancel.
 */
public void setSingleChoiceItems(int itemsId, int checkedItem, final OnClickListener listener) {
    mItems = getContext().getResources().getTextArray(itemsId);
    mOnClickListener = listener;
    mCheckedItem = checkedItem;
    mIsSingleChoice = true;
}

public void setSingleChoiceItems(CharSequence[] items, int checkedItem, final OnClickListener listener) {
    mItems = items;
    mOnClickListener = listener;
    mCheckedItem = checkedItem;
    mIsSingleChoice = true;
}

/**
 * checkedItems is read for each row and written back on each tap, so it needs at least one entry
 * per item.
 */
public void setMultiChoiceItems(int itemsId, boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
    mItems = mContext.getResources().getTextArray(itemsId);
    mOnCheckboxClickListener = listener;
    mCheckedItems = checkedItems;
    mIsMultiChoice = true;
}

public void setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
    mItems = items;
    mOnCheckboxClickListener = listener;
    mCheckedItems = checkedItems;
    mIsMultiChoice = true;
}

private void apply() {
    // With no items, cursor or adapter, the dialog keeps its plain message layout and no list is
    // made.
    if (mItems != null || mCursor != null || mAdapter != null) {
        createListView();
        // createListView always replaces mAdapter with the adapter it chose, so this installs that
        // adapter. For a caller-supplied adapter in a list that is not multi-choice, it is the
        // caller's own object.
        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
            if (mCheckedItem > -1) {
                // Example: setSingleChoiceItems(items, 2, l) checks row 2 and scrolls the list so
                // that row is visible.
                mListView.setItemChecked(mCheckedItem, true);
                mListView.setSelection(mCheckedItem);
            }
        }
        setView(mListView);
    }
}

/**
 * Copied into the RecycleListView when the list is built; changing it later does not reach a list
 * that already exists.
 */
public boolean mRecycleOnMeasure = true;
private boolean mButtonClicked;

private void createListView() {
    // The root of mListLayout must be a RecycleListView, or this cast throws ClassCastException.
    final RecycleListView lv = (RecycleListView) mInflater.inflate(mListLayout, null);
    ListAdapter adapterToUse = null;

    if (mIsMultiChoice) {
        if (mCursor == null) {
            adapterToUse = new ArrayAdapter<CharSequence>(mContext, mMultiChoiceItemLayout, android.R.id.text1, mItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // Each time a row view is produced, its checked state is pushed into the
                    // ListView from mCheckedItems at the same position.
                    if (mCheckedItems != null) {
                        lv.setItemChecked(position, mCheckedItems[position]);
                    }
                    return view;
                }
            };
        } else {
            adapterToUse = new CursorAdapter(mContext, mCursor, false) {
                private final int mLabelIndex;
                private final int mIsCheckedIndex;

                {
                    // Column indexes are resolved once; getColumnIndexOrThrow throws
                    // IllegalArgumentException if mLabelColumn or mIsCheckedColumn is not in the
                    // cursor.
                    final Cursor cursor = getCursor();
                    mLabelIndex = cursor.getColumnIndexOrThrow(mLabelColumn);
                    mIsCheckedIndex = cursor.getColumnIndexOrThrow(mIsCheckedColumn);
                }

                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    final CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
                    text.setText(cursor.getString(mLabelIndex));
                    lv.setItemChecked(cursor.getPosition(), cursor.getInt(mIsCheckedIndex) == 1);
                }

                @Override
                public View newView(Context context, Cursor cursor, ViewGroup parent) {
                    return mInflater.inflate(mMultiChoiceItemLayout, parent, false);
                }
            };
        }
    } else {
        // Single-choice rows use the single-choice item layout and plain lists use the simple item
        // layout.
        int layout = mIsSingleChoice ? mSingleChoiceItemLayout : mListItemLayout;
        if (mCursor == null) {
            // A caller-supplied adapter takes precedence over mItems here, but in multi-choice
            // mode it is replaced by an array adapter built from mItems.
            if (mAdapter != null)
                adapterToUse = mAdapter;
            else
                adapterToUse = new ArrayAdapter<CharSequence>(mContext, layout, android.R.id.text1, mItems);
        } else {
            adapterToUse = new SimpleCursorAdapter(mContext, layout, mCursor, new String[]{mLabelColumn},
                    new int[]{android.R.id.text1}, 0);
        }

    }
    mAdapter = adapterToUse;
    // mOnClickListener takes priority over checkbox handling, so a list given both gets only this
    // handler.
    if (mOnClickListener != null) {
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if (mOnClickListener instanceof OnClickListenerExt) {
                    // A false from onClickExt returns early and keeps the dialog open. In this
                    // path an OnClickListenerExt never receives onClick.
                    if (!((OnClickListenerExt) mOnClickListener).onClickExt(AlertDialogForFragment.this, position))
                        return;
                } else {
                    mOnClickListener.onClick(AlertDialogForFragment.this, position);
                }
                // single choice lists stay open until a button is pressed
                if (!mIsSingleChoice) {
                    dismissFragment(false);
                }
            }
        });
    } else if (mOnCheckboxClickListener != null || mCheckedItems != null) {
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if (mCheckedItems != null) {
                    // The ListView has already toggled the row by now, so its state is copied back
                    // into the caller's array before the listener is notified.
                    mCheckedItems[position] = lv.isItemChecked(position);
                }
                if (mOnCheckboxClickListener != null) {
                    mOnCheckboxClickListener.onClick(AlertDialogForFragment.this,
                            position, lv.isItemChecked(position));
                }
            }
        });
    }
    if (mOnItemSelectedListener != null) {
        lv.setOnItemSelectedListener(mOnItemSelectedListener);
    }
    // Lists with neither flag keep ListView's default choice mode, so no rows show as checked.
    if (mIsSingleChoice) {
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    } else if (mIsMultiChoice) {
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    lv.mRecycleOnMeasure = mRecycleOnMeasure;
    mListView = lv;
}

/**
 * Returns the theme's item layout or the select_dialog_item fallback that init chose.
 */
public int getListItemLayoutId() {
    return mListItemLayout;
}

/**
 * A ListView whose recycleOnMeasure override returns a per-instance flag, which createListView
 * sets from the dialog's mRecycleOnMeasure.
 */
public static class RecycleListView extends ListView {
    boolean mRecycleOnMeasure = true;

    public RecycleListView(Context context) {
        super(context);
    }

    public RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleListView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean recycleOnMeasure() {
        return mRecycleOnMeasure;
    }
}
}
