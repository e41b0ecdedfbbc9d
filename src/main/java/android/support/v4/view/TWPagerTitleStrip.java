/*
 * Draws a pager title strip whose current title sits on a highlighted background. Under it is a
 * footer made of a full-width line with a thicker box just above it, and badge text views sit
 * beside the previous and next titles. The constructor reads colors and heights from the
 * TitleStripFooter style attributes and adds the box, line and both badges as children. onMeasure
 * sizes the background and box from the current title, the measure hook sizes the line and badges,
 * and the update*Position hooks lay them out. Badge texts come from a MainFragmentAdapter; any
 * other adapter hides both badges.
 */
package android.support.v4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.library.R;

/**
 * Handles all of the default footer stuff.
 */
public class TWPagerTitleStrip extends AbsPagerTitleStripFooter {

    /**
     * Fallback line and box heights in pixels, used when the style gives none; getDimension
     * returns the fallback unscaled.
     */
    private static final float FOOTER_LINE_HEIGHT = 2;
    private static final float FOOTER_BOX_HEIGHT = 6;
    /**
     * In dp; the constructor converts it to pixels once, as notificationTopMargin.
     */
    private static final int NOTIFICATION_TOP_MARGIN = 2;
    /**
     * Opaque white, the fallback for both the footer color and the unselected title color.
     */
    private static final int FOOTER_COLOR = 0xFFFFFFFF;
    
    private View mFooterLine;
    private View mFooterBox;
    private int mFooterBoxWidth;
    private int mFooterLineHeight;
    private int mFooterBoxHeight;
    private View mSelectedTitleBackground;
    private TextView prevNotification;
    private TextView nextNotification;
    private int notificationTopMargin;

    /**
     * Pixels added on each side of the current title's bounds for its background and footer box;
     * 10 dp gives 15 px at a density of 1.5.
     */
    private int mAdditionalPadding;

    public TWPagerTitleStrip(Context context) {
        this(context, null);
    }

    public TWPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleStripFooter);
        try {
            int footerColor = a.getColor(R.styleable.TitleStripFooter_titleStripFooterColor, FOOTER_COLOR);
            // The cast truncates fractional pixel heights, so 2.5 px becomes 2.
            mFooterLineHeight = (int) a.getDimension(R.styleable.TitleStripFooter_titleStripFooterLineHeight, FOOTER_LINE_HEIGHT);
            mFooterBoxHeight = (int) a.getDimension(R.styleable.TitleStripFooter_titleStripFooterBoxHeight, FOOTER_BOX_HEIGHT);
            mFooterBox = new View(getContext());
            mFooterBox.setBackgroundColor(footerColor);
            addView(mFooterBox);
            
            mFooterLine = new View(getContext());
            mFooterLine.setBackgroundColor(footerColor);
            addView(mFooterLine);
            
            int nonSelectedColor = a.getColor(R.styleable.TitleStripFooter_titleStripUnselectedColor, FOOTER_COLOR);
            getPrevText().setTextColor(nonSelectedColor);
            getNextText().setTextColor(nonSelectedColor);
            
            notificationTopMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, NOTIFICATION_TOP_MARGIN, getResources().getDisplayMetrics());
            
            prevNotification = createNotification();
            nextNotification = createNotification();
            addView(prevNotification);
            addView(nextNotification);
            
            
            mAdditionalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics());

            // The dimension resource is already in pixels, so COMPLEX_UNIT_PX applies it without
            // scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                    R.dimen.view_pager_text_size));
        } finally {
            // Recycling in finally releases the TypedArray even when a lookup or addView throws.
            a.recycle();
        }
    }

    @Override
    void createBackground() {
        mSelectedTitleBackground = new View(getContext());
        mSelectedTitleBackground.setBackgroundResource(R.drawable.black_bg_module_selected);
        addView(mSelectedTitleBackground);
    }

    private TextView createNotification(){
        final TextView out = new TextView(getContext());
        out.setBackgroundResource(R.drawable.icon_module_notification);
        out.setTextColor(Color.WHITE);
        // This is applied after the white color, so the style's color wins if the style sets one.
        out.setTextAppearance(getContext(), R.style.textNotificationNumbers);
        out.setGravity(Gravity.CENTER);
        return out;
    }
    
    @Override
    void updateChildText(int currentItem, PagerAdapter adapter) {
        int footerBoxWidthSpec = MeasureSpec.makeMeasureSpec(mFooterBoxWidth, MeasureSpec.EXACTLY);
        int footerBoxHeightSpec = MeasureSpec.makeMeasureSpec(mFooterBoxHeight, MeasureSpec.EXACTLY);
        mFooterLine.measure(footerBoxWidthSpec, footerBoxHeightSpec);

        int footerWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int footerHeightSpec = MeasureSpec.makeMeasureSpec(mFooterLineHeight, MeasureSpec.EXACTLY);
        mFooterLine.measure(footerWidthSpec, footerHeightSpec);
        
        // Badges show the adapter's notification text for the neighbor pages at currentItem - 1
        // and currentItem + 1. A null text sets GONE, so the empty badge neither shows nor takes
        // up space.
        if(adapter instanceof ViewPagerFragment.MainFragmentAdapter){
            ViewPagerFragment.MainFragmentAdapter moduleAdapter = (ViewPagerFragment.MainFragmentAdapter) adapter;
            String text;
            text = moduleAdapter.getNotification(currentItem - 1);
            prevNotification.setText(text);
            prevNotification.setVisibility(text == null ? View.GONE : View.VISIBLE);
            
            text = moduleAdapter.getNotification(currentItem + 1);
            nextNotification.setText(text);
            nextNotification.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }else {
            prevNotification.setVisibility(View.GONE);
            nextNotification.setVisibility(View.GONE);
        }
    }

    /**
     * Only a MainFragmentAdapter holds notifications, so any other adapter is left alone.
     */
    @Override
    void pageSelected(int position, PagerAdapter adapter) {
        // Clears the notification for the page being selected
        if(adapter instanceof ViewPagerFragment.MainFragmentAdapter){
            ((ViewPagerFragment.MainFragmentAdapter)adapter).clearNotification(position);
        }
        
    }

    @Override
    void updatePrevPosition(int left, int right) {
        // Lines the badge's right edge up with the previous title's right edge and puts its top
        // notificationTopMargin below the strip's top, using the size set in measure.
        prevNotification.layout(right - prevNotification.getMeasuredWidth(),
                notificationTopMargin,
                right,
                notificationTopMargin + prevNotification.getMeasuredHeight());
        
    }

    @Override
    void updateCurrPosition(int left, int right) {
        // Widens the title bounds by mAdditionalPadding, clamped to the strip. With left 10, right
        // 300, padding 15 and width 310, the span becomes 0 to 310.
        int newLeft = Math.max(0, left - mAdditionalPadding);
        int newRight = Math.min(getWidth(), right + mAdditionalPadding);
        
        mSelectedTitleBackground.layout(newLeft, 0, newRight, mSelectedTitleBackground.getMeasuredHeight());
        mFooterBox.layout(newLeft,
                getHeight() - mFooterBox.getMeasuredHeight() - mFooterLine.getMeasuredHeight(),
                newRight,
                getHeight() - mFooterLine.getMeasuredHeight());
        mFooterLine.layout(0, getHeight() - mFooterLine.getMeasuredHeight(),  getWidth(), getHeight());
    }

    @Override
    void updateNextPosition(int left, int right) {
        nextNotification.layout(right - nextNotification.getMeasuredWidth(),
                notificationTopMargin,
                right,
                notificationTopMargin + nextNotification.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        
        int currentWidth = getCurrentText().getMeasuredWidth();
        // The background is 10 percent wider than the current title but never wider than the
        // offered width; a 200 px title in a 320 px spec gives 220.
        int width = Math.min(widthSize, (int)(currentWidth * 1.1));

        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The selected background is at most 1.6 times as high as the current title text
        int childHeightSpec = MeasureSpec.makeMeasureSpec((int)(1.6 * getCurrentText().getMeasuredHeight()), MeasureSpec.AT_MOST); 
        mSelectedTitleBackground.measure(childWidthSpec, childHeightSpec);

        // The box reuses the background's width spec, so both cover the same span under the title.
        int footerBoxHeightSpec = MeasureSpec.makeMeasureSpec(mFooterBoxHeight, MeasureSpec.EXACTLY);
        mFooterBox.measure(childWidthSpec, footerBoxHeightSpec);
    }

    @Override
    void measure(int childWidthSpec, int childHeightSpec, int widthSize) {
        // The line spans the full width passed in by the base class at the configured line height,
        // and the badges take the child specs passed in.
        int footerWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int footerHeightSpec = MeasureSpec.makeMeasureSpec(mFooterLineHeight, MeasureSpec.EXACTLY);
        mFooterLine.measure(footerWidthSpec, footerHeightSpec);
        prevNotification.measure(childWidthSpec, childHeightSpec);
        nextNotification.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    int getFooterHeight() {
        // Reads measured heights, so the result is only valid after onMeasure and the measure hook
        // have run.
        int footerBoxHeight = mFooterBox.getMeasuredHeight();
        int footerLineHeight = mFooterLine.getMeasuredHeight();
        return footerBoxHeight + footerLineHeight;
    }

    @Override
    int getBackgroundHeight() {
        return mSelectedTitleBackground.getMeasuredHeight();
    }
}
