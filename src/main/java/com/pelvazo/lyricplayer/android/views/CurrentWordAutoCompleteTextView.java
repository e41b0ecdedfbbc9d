package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.pelvazo.lyricplayer.library.R;

/**
 * The {@link AutoCompleteTextView} that replaces a current word of text, as defined by
 * non-empty, non-whitespace characters on the left and right of the cursor.
 * <p/>
 * For example, if "set my twe|et" is the user text, where the vertical bar represents the cursor,
 * this custom {@link AutoCompleteTextView} will prompt with suggestions for twe and update the text
 * with any clicked suggestion.
 * <p/>The class can optionally check for additional non-whitespace characters to be used as current
 * word delimiters. It also uses {@link Helper} to call back before executing a search with the
 * current word.
 *
 */
public class CurrentWordAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * The current word.
     */
    private String mCurrentWord;
    /**
     * The current word start position.
     */
    private int mCurrentStart;
    /**
     * The optional delimiters in addition to whitespace to detect the current word.
     */
    private char[] mOptionalDelimiters;
    /**
     * The optional hooks to calls before {@link #performFiltering(CharSequence, int)}.
     */
    private Helper mHelper;

    /**
     * The interface for classes notified before {@link #performFiltering(CharSequence, int)}.
     */
    public static interface Helper {
        /**
         * The method called with the current word just before {@link
         * CurrentWordAutoCompleteTextView#performFiltering(CharSequence, int)}.
         * @param currentWord The current word that will be used when searching for completions.
         */
        void onBeforeFiltering(String currentWord);
    }

    public CurrentWordAutoCompleteTextView(Context context) {
        super(context);
    }

    public CurrentWordAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttrs(attrs);
    }

    public CurrentWordAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttrs(attrs);
    }
    
    private void initFromAttrs(AttributeSet attrs) {
        TypedArray array 
                = getContext().obtainStyledAttributes(attrs, R.styleable.CurrentWordAutoCompleteTextView);
        final String delimiters = array.getString(R.styleable.CurrentWordAutoCompleteTextView_optionalDelimiters);
        if (delimiters != null) {
            mOptionalDelimiters = delimiters.toCharArray();
        }
        array.recycle();
    }

    public CharSequence getCurrentWord() {
        return mCurrentWord;
    }

    public char[] getOptionalDelimiters() {
        return mOptionalDelimiters;
    }

    public void setOptionalDelimiters(char[] optionalDelimiters) {
        this.mOptionalDelimiters = optionalDelimiters;
    }

    /**
     * Check if the character is a white space or within the optional element delimiters.
     * @param character Possible delimiter.
     * @return {@code true} if a delimiter.
     */
    private boolean isWordDelimiter(char character) {
        // Optional delimiters are checked before whitespace; either one ends a word.
        if (mOptionalDelimiters != null) {
            for (char oD : mOptionalDelimiters) {
                if (character == oD) {
                    return true;
                }
            }
        }
        return Character.isWhitespace(character);
    }

    /**
     * Extracts the current element (character range between the delimited characters) and stores
     * it. This method is similar to
     * {@link android.widget.MultiAutoCompleteTextView.Tokenizer#findTokenStart(CharSequence, int)}
     * and {@link android.widget.MultiAutoCompleteTextView.Tokenizer#findTokenEnd(CharSequence, int)}.
     * @param text The whole text in this {@link android.widget.EditText}.
     * @param pos Updated cursor position.
     */
    private void detectCurrentWord(CharSequence text, int pos) {
        String currentWord = null;
        int currentStart = 0;

        if (!TextUtils.isEmpty(text)) {
            final int len = text.length();
            // first, check if start or end of text - adjust position accordingly
            int i = Math.min(Math.max(0, pos - 1), len - 1);

            // check character at the edit position and ignore this position if it is a delimiter
            if (isWordDelimiter(text.charAt(i))) {
                // no word at this position
            } else {
                final int currentEnd = i + 1;
                // iterate to left and right and exit when we hit a delimiter
                while (--i >= 0 && !isWordDelimiter(text.charAt(i))) {}
                currentStart = i + 1;

                // Walks right from just after the cursor; i ends exclusive, at the first delimiter
                // or at len.
                for (i = currentEnd; i < len && !isWordDelimiter(text.charAt(i)); ++i) {}

                // Words shorter than the autocomplete threshold are ignored, e.g. threshold 2
                // rejects "a" but accepts "tw".
                if (i - currentStart >= getThreshold()) {
                    currentWord = text.subSequence(currentStart, i).toString();
                }
            }
        }
        if (!TextUtils.isEmpty(currentWord)) {
            this.mCurrentWord = currentWord;
            this.mCurrentStart = currentStart;
        } else {
            resetCurrentWord();
        }
    }

    private void resetCurrentWord() {
        mCurrentWord = null;
        mCurrentStart = 0;
    }


    @Override
    protected void replaceText(CharSequence newText) {
        // Replacement happens only when a current word was detected; otherwise the chosen
        // suggestion is discarded.
        if (mCurrentWord != null) {
            final String wasWord = mCurrentWord;
            final int wasStart = mCurrentStart;
            // Reset before editing because replace() triggers onTextChanged, which recomputes the
            // current word.
            resetCurrentWord();
            clearComposingText();

            final Editable curText = getText();
            curText.replace(wasStart, wasStart + wasWord.length(), newText);

            final Editable spannable = getText();
            // Places the cursor right after the inserted text; null text puts it at the word
            // start.
            Selection.setSelection(spannable, (newText != null ? newText.length() : 0) + wasStart);
        }
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering depends only on whether a current word exists, since detection already applied
        // the threshold.
        return mCurrentWord != null;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String word = mCurrentWord;
        if (mHelper != null) {
            mHelper.onBeforeFiltering(word);
        }
        // Filters on the current word instead of the full text, so suggestions match only the word
        // under the cursor.
        super.performFiltering(word, keyCode);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // start + lengthAfter is the cursor position right after the edited range.
        detectCurrentWord(text, start + lengthAfter);
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setHelper(Helper helper) {
        this.mHelper = helper;
    }
}
