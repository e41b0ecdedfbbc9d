/*
 * A message dialog holding a vertical column of single-line text fields, each keyed by its label,
 * which also serves as the field's hint. Fields are added directly or through the Builder and read
 * back by label after input; the column becomes the dialog's view only when show runs, so the
 * fields must exist by then.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvazo.common.dialog.MessageDialogAbs;

import java.util.Hashtable;

public class TextEntryDialog extends MessageDialog
{
    private Hashtable<String, EditText> mEdits;
    private LinearLayout mLayout;
    
    public static class Builder extends MessageDialogAbs.Builder
    {
        TextEntryDialog mDialog;
        
        public Builder(TextEntryDialog pDialog)
        {
            super(pDialog);
            mDialog = pDialog;
        }
        
        public Builder addEditField(String pLabel)
        {
            mDialog.addEditField(pLabel);
            return this;
        }
        
        public Builder addEditField(int pResLabel)
        {
            return addEditField(mDialog.getContext().getString(pResLabel));
        }
    }
    
    public TextEntryDialog(Context pContext)
    {
        super(pContext);
        mEdits = new Hashtable<String, EditText>();
        mLayout = new LinearLayout(pContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
    }
    
    public void addEditField(String pLabel)
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 5, 5, 5);

        EditText et = new EditText(getContext());
        et.setHint(pLabel);
        et.setSingleLine();
        mLayout.addView(et, lp);
        // A repeated label replaces the map entry while the earlier field stays on screen, so only
        // the latest field with that label can be read.
        mEdits.put(pLabel, et);
    }
    
    public String getFieldValue(String pLabel)
    {
        EditText lEdit = mEdits.get(pLabel);
        if (lEdit != null)
        {
            return lEdit.getText().toString();
        }
        // An unknown label yields an empty string rather than null.
        return "";
    }
    
    @Override public void show()
    {
        if (mEdits.size() <= 0)
        {
            throw new IllegalArgumentException ("must have at least one field");
        }
        
        setView(mLayout);

        super.show();
    }
}
