/*
 * Collects several single-line text inputs in one dialog. Each field is added in order to a
 * vertical layout and indexed by name, and its value is read back later by the same name. show()
 * attaches the layout as the dialog's view, so every field must be added before it is called.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;

import java.util.Hashtable;

/**
 * User input dialog that supports multiple fields. Takes ownership of the layout.
 *
 */
public final class MultiFieldDialog extends ButtonLabelDialog
{
	/**
	 * Keyed by field name. Adding a name twice adds a second box to the layout, but only the
	 * latest box can be read.
	 */
	private Hashtable<String, EditText> fields = new Hashtable<String, EditText>();
	private LinearLayout container;
	private int minFieldWidth;

	public MultiFieldDialog(Context context)
	{
		super(context);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// The minimum width is 150dp converted to pixels for this device's screen density.
		minFieldWidth = AndroidUtils.dpToPx(context, 150);
	}


	public final void addField(String fieldName)
	{
		addFieldWithValue(fieldName, null, true);
	}

	/**
	 * The field name is also the lookup key. When doSetHint is true it is shown as the hint, and
	 * an empty or null value leaves the box blank.
	 */
	public final void addFieldWithValue(String fieldName, String nameValue, boolean doSetHint)
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);

		EditText text = new EditText(getContext());
		text.setMinWidth(minFieldWidth);
		if (doSetHint)
			text.setHint(fieldName);
		if(StringUtils.isNotEmpty(nameValue))
			text.setText(nameValue);
		text.setSingleLine();
		container.addView(text, lp);

		fields.put(fieldName, text);
	}

	public final String getFieldValue(String fieldName)
	{
		EditText e = fields.get(fieldName);
		// An unknown name returns an empty string rather than null.
		return e != null ? e.getText().toString() : "";
	}

	@Override
	public final void show()
	{
		// A dialog with no fields is rejected before anything is shown.
		if (fields.size() <= 0)
			throw new IllegalArgumentException("must have at least one field");

		// The view is attached only here, so fields added after show() will not appear.
		setView(container);

		super.show();
	}
}
