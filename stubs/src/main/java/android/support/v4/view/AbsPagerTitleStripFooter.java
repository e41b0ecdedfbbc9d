// Stand-in for AbsPagerTitleStripFooter (android.support.v4.view; an app-side class that is in no
// support library and not in the first commit). The support library's PagerTitleStrip, with hooks
// for a subclass that draws a background behind the current title and a footer under the strip:
// it creates the background, measures and places its own views beside the titles, and hears of
// text updates and page selections.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public abstract class AbsPagerTitleStripFooter extends PagerTitleStrip {
    private int mSelectedPage = -1;

    public AbsPagerTitleStripFooter(Context context) {
        this(context, null);
    }

    public AbsPagerTitleStripFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        createBackground();
        // the background goes behind the titles
        mPrevText.bringToFront();
        mCurrText.bringToFront();
        mNextText.bringToFront();
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public TextView getPrevText() { return mPrevText; }
    public TextView getCurrentText() { return mCurrText; }
    public TextView getNextText() { return mNextText; }

    abstract void createBackground();
    abstract void updateChildText(int currentItem, PagerAdapter adapter);
    abstract void pageSelected(int position, PagerAdapter adapter);
    abstract void updatePrevPosition(int left, int right);
    abstract void updateCurrPosition(int left, int right);
    abstract void updateNextPosition(int left, int right);
    abstract void measure(int childWidthSpec, int childHeightSpec, int widthSize);
    abstract int getFooterHeight();
    abstract int getBackgroundHeight();

    @Override
    void updateText(int currentItem, PagerAdapter adapter) {
        super.updateText(currentItem, adapter);
        if (currentItem != mSelectedPage) {
            mSelectedPage = currentItem;
            pageSelected(currentItem, adapter);
        }
        updateChildText(currentItem, adapter);
    }

    @Override
    void updateTextPositions(int position, float positionOffset, boolean force) {
        super.updateTextPositions(position, positionOffset, force);
        updatePrevPosition(mPrevText.getLeft(), mPrevText.getRight());
        updateCurrPosition(mCurrText.getLeft(), mCurrText.getRight());
        updateNextPosition(mNextText.getLeft(), mNextText.getRight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec((int) (widthSize * 0.8f), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        measure(childWidthSpec, childHeightSpec, widthSize);
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), getBackgroundHeight()) + getFooterHeight());
    }
}
