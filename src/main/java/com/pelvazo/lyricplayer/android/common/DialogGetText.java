/*
 * Asks the user for one line of text in an alert dialog and reports it as the fragment result. The
 * caller stores the title, length limit, hint, initial text, password flag and positive label in
 * the arguments through setArguments and createArguments. onCreateDialog reads them back to build
 * the dialog, and onCreate presets a cancel result. A positive click replaces that result with
 * RESULT_OK and a copy of the arguments whose text key holds the typed text, which getResultText
 * reads. Subclasses reuse createArguments, getEdit and createResultBundle.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DialogGetText extends AbsDialogFragment implements AlertDialogForFragment.OnClickListenerExt {

    /**
     * Holds the initial text in the arguments and the entered text in the result, so one key
     * serves both directions and getResultText reads either.
     */
    private static final String KEY_TEXT = DialogGetText.class.getCanonicalName() + ".text";

    private static final String KEY_ATTRS_TITLE_INT = DialogGetText.class.getCanonicalName() + ".title_int";
    private static final String KEY_ATTRS_TITLE_STRING = DialogGetText.class.getCanonicalName() + ".title_string";
    private static final String KEY_ATTRS_TEXT_MAX_LENGTH = DialogGetText.class.getCanonicalName() + ".text_max_length";
    private static final String KEY_ATTRS_HINT = DialogGetText.class.getCanonicalName() + ".hint";
    private static final String KEY_ATTRS_POSITIVE = DialogGetText.class.getCanonicalName() + ".positive";
    private static final String KEY_ATTRS_PASSWORD = DialogGetText.class.getCanonicalName() + ".password";

    /**
     * A null bundle, or one without the text key, gives null.
     */
    public static String getResultText(Bundle bundle) {
        return (bundle != null ? bundle.getString(KEY_TEXT) : null);
    }

    public void setArguments(int titleInt, int textMaxLength) {
        setArguments(titleInt, null, textMaxLength, 0, null, false, 0);
    }

    /**
     * titleInt 0 makes onCreateDialog fall back to the string title, and every other attribute
     * gets its default.
     */
    public void setArguments(String titleString) {
        setArguments(0, titleString, 0, 0, null, false, 0);
    }

    public void setArguments(int titleInt, String titleString, int textMaxLength,
                             int hint, String initialText,
                             boolean password,
                             int btnPositiveText
                            ) {
        super.setArguments(createArguments(null, titleInt, titleString, textMaxLength,
                                           hint, initialText, password, btnPositiveText
                                           ));
    }

    /**
     * Starts from a copy of userData, so the caller's extras ride along in the arguments and come
     * back in the result through createResultBundle. In onCreateDialog, zero ints and null strings
     * mean that the default is used.
     */
    protected Bundle createArguments(Bundle userData,
                                     int titleInt, String titleString, int textMaxLength,
                                     int hint, String initialText,
                                     boolean password,
                                     int btnPositiveText
                                     ) {
        Bundle out = (userData != null ? new Bundle(userData) : new Bundle());
        out.putInt(KEY_ATTRS_TITLE_INT, titleInt);
        out.putString(KEY_ATTRS_TITLE_STRING, titleString);
        out.putInt(KEY_ATTRS_TEXT_MAX_LENGTH, textMaxLength);
        out.putInt(KEY_ATTRS_HINT, hint);
        out.putString(KEY_TEXT, initialText);
        out.putBoolean(KEY_ATTRS_PASSWORD, password);
        out.putInt(KEY_ATTRS_POSITIVE, btnPositiveText);
        return out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // by default report a cancel with an empty bundle
        setResult(Activity.RESULT_CANCELED, new Bundle());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These defaults match what createArguments stores for an unused attribute, so a fragment
        // without arguments still builds a plain dialog.
        int titleInt = 0;
        String titleString = null;
        int textMaxLength = 0;
        int hint = 0;
        String initialText = null;
        boolean password = false;
        int btnPositiveText = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleInt = bundle.getInt(KEY_ATTRS_TITLE_INT);
            titleString = bundle.getString(KEY_ATTRS_TITLE_STRING);
            textMaxLength = bundle.getInt(KEY_ATTRS_TEXT_MAX_LENGTH);
            hint = bundle.getInt(KEY_ATTRS_HINT);
            initialText = bundle.getString(KEY_TEXT);
            password = bundle.getBoolean(KEY_ATTRS_PASSWORD);
            btnPositiveText = bundle.getInt(KEY_ATTRS_POSITIVE);
        }
        AlertDialogForFragment builder = new AlertDialogForFragment(getContext());
        // A resource title wins over the string. With titleInt 0 and titleString "Name" the string
        // is shown, and with neither no title is set.
        if (titleInt > 0) {
            builder.setTitle(titleInt);
        } else if (!TextUtils.isEmpty(titleString)) {
            builder.setTitle(titleString);
        }
        // A zero or negative value means no custom label, so the shared OK text is used.
        if (btnPositiveText <= 0) {
            btnPositiveText = DialogConfirmation.TEXT_BTN_OK;
        }
        builder.setPositiveButton(btnPositiveText, this);
        // Cancel has no listener, so dismissing keeps the cancel result set in onCreate.
        builder.setNegativeButton(DialogConfirmation.TEXT_BTN_CANCEL, null);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_get_text, null);
        EditText viewEdit = (EditText) view.findViewById(R.id.text);
        // A zero or negative value leaves the field unlimited. A value of 256 installs a filter
        // that stops input at 256 characters.
        if (textMaxLength > 0) {
            InputFilter FilterArray[] = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(textMaxLength);
            viewEdit.setFilters(FilterArray);
        }
        if (hint > 0) {
            viewEdit.setHint(hint);
        }
        if (password) {
            viewEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The initial text is applied only on first creation, so a recreated dialog does not
        // overwrite the restored field text with the initial value.
        if ((savedInstanceState == null) && !TextUtils.isEmpty(initialText)) {
            viewEdit.setText(initialText);
        }
        builder.setView(view);
        builder.setCanceledOnTouchOutside(true);
        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All content comes from onCreateDialog.
        return null;
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onClickExt(dialog, which);
    }

        /**
         * Stores RESULT_OK with the field's raw, untrimmed text over the cancel default and always
         * reports true. Subclasses override this to validate first.
         */
        @Override
        public boolean onClickExt(DialogInterface dialogInterface, int item) {
        Log.d("DialogGetText::onClick: item=" + item);
        setResult(Activity.RESULT_OK, createResultBundle(getEdit().getText().toString()));
        return true;
    }

    /**
     * Looks the field up by its layout id, so it only works on a dialog inflated from
     * dialog_get_text.
     */
    protected static final EditText getEdit(Dialog dialog) {
        return (EditText) dialog.findViewById(R.id.text);
    }

    /**
     * Uses the dialog that is currently shown, so call it only while getDialog() is non-null.
     */
    protected final EditText getEdit() {
        return getEdit(getDialog());
    }

    /**
     * Copies all arguments, including caller extras and subclass keys, then overwrites the text
     * key. Arguments with text "a" and typed "b" give a result whose text is "b".
     */
    protected Bundle createResultBundle(String text) {
        final Bundle out = new Bundle(getArguments());
        out.putString(KEY_TEXT, text);
        return out;
    }

}
