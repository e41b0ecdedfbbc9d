/*
 * Draws a horizontal progress slider from three stacked drawables (a background bar, a progress
 * fill and a thumb) and lets the user drag the thumb to seek. Progress and the maximum are plain
 * longs; the fill width and thumb position are recomputed from them on every draw. The drawables
 * are built in initLayers only after the view has a non-zero size, because their vertical offsets
 * come from the measured height; until then onDraw draws nothing. Touches on a seekable slider
 * with a visible thumb move the progress and are forwarded to an optional listener together with
 * the resulting progress.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.lyricplayer.library.R;

public class HorizontalSlider extends View {

    /**
     * Callback for every touch event the slider consumes, with the progress after that event has
     * been applied.
     */
    public interface OnProgressTouchEvent {
        public void onProgressMouseEvent(View v, MotionEvent evt, long progress); 
    }
    
    private OnProgressTouchEvent mListener;
    
    /**
     * Both progress values are kept within 0..mSongDuration by their setters; only mProgress is
     * used when drawing.
     */
    private long mProgress = 0;
    private long mSecProgress = 0;    
    private boolean mSeekable = true;
    private boolean mShowProgress = true;
    private boolean mShowThumb = true;
    
    /**
     * Horizontal inset in dips, scaled to pixels in the constructor; being negative, it widens the
     * track past the view edges rather than narrowing it.
     */
    private static final int PADDING     = -5; 
    private static final int CONTENT_HEIGHT = 20;  //dips
    
    private int mPadding;        
    
    /**
     * Maximum progress; callers set it through setMax, and it is the divisor for every
     * progress-to-pixel conversion.
     */
    private long mSongDuration = 100; //default max
    
    /**
     * Indexed by layer id (0 background, 1 progress, 2 thumb); only index 1 is filled, in
     * initLayers.
     */
    private int[] mTopPaddings = new int[3]; //empty position = 0
    private int[] mHeights = new int[3];   //empty position = 0
    
    private Context mCtx;
    private LayerDrawable mLayers;    
    private int mThumb_width, mThumb_height;
    private int mTopPad, mBottomPad, mThumbMargTop;    
    /**
     * -1 means the thumbMarginTop attribute was not given, and the thumb is then centred
     * vertically.
     */
    private int mThumbMargAttr = -1;
    
    public HorizontalSlider(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);                
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalSlider);
            // A missing attribute returns the -1 default, which initLayers reads as "centre the
            // thumb".
            mThumbMargAttr = (int)a.getDimension(R.styleable.HorizontalSlider_thumbMarginTop, -1.0F);
            a.recycle();
        }  
        
        mCtx = context;
        mPadding = AndroidUtils.getScaledPixels(mCtx, PADDING);
    }
    
    public HorizontalSlider(Context context, AttributeSet attrs){
       this(context, attrs, 0);
    }
    
    public HorizontalSlider(Context context){
       this(context, null, 0);
    }

    public void setSeekable(boolean seekable){
        mSeekable = seekable;        
    }
    
    public void setShowThumb(boolean show){
        mShowThumb = show;
    }
    
    public boolean isSeekable(){
        return mSeekable;        
    }
    
    /**
     * Depends on getHeight(), so it must run after layout; onSizeChanged calls it each time the
     * size becomes non-zero, replacing the previous drawables.
     */
    private void initLayers(){        
        Drawable[] layers = new Drawable[3];
        final Resources res = mCtx.getResources();
        layers[0] = res.getDrawable(R.drawable.bg_nowplaying_slider);   
        layers[1] = res.getDrawable(R.drawable.bg_nowplaying_play_progress);
        layers[2] = res.getDrawable(R.drawable.btn_nowplaying_scrubber_normal);   
        
        mHeights[1] = layers[1].getIntrinsicHeight();
        // Centres the progress bar vertically, e.g. a view 20 px high and a bar 4 px high gives a
        // top offset of 8.
        mTopPaddings[1] = (getHeight() - mHeights[1])/2;        
        
        mThumb_width = layers[2].getIntrinsicWidth();
        mThumb_height = layers[2].getIntrinsicHeight();        
        
        int bg_height = layers[0].getIntrinsicHeight();   
        
        mThumbMargTop = mThumbMargAttr;
        if(mThumbMargTop == -1){
          mThumbMargTop = (getHeight()-mThumb_height)/2;          
        }
        
        // Splits the leftover height evenly above and below the background; with an odd leftover
        // the extra pixel goes to the bottom, e.g. 20 - 7 = 13 gives 6 on top and 7 below.
        mTopPad = (getHeight()-bg_height)/2;
        mBottomPad = getHeight() - bg_height - mTopPad;        
        
        mLayers =  new LayerDrawable(layers); 
        mLayers.setId(2, 2);
    }
    
    /**
     * Out-of-range values are clamped rather than rejected, e.g. -3 becomes 0 and 150 with a max
     * of 100 becomes 100; postInvalidate lets this be called off the UI thread.
     */
    public void setProgress(long progress){
        if(progress < 0){
            progress = 0;
        }else if(progress > mSongDuration){
            progress = mSongDuration;
        }
        
        mProgress = progress;
        
        postInvalidate();
    }
    
    public long getProgress(){
        return mProgress;
    }    
    
    public void setSecondaryProgress(long progress){
        if(progress < 0){
          progress = 0;
        }else if(progress > mSongDuration){
          progress = mSongDuration;
        }
        
        mSecProgress = progress;
        
        postInvalidate();
        
    }
    
    public long getSecondaryProgress(){
        return mSecProgress;
    }
    
    private Rect getBoundsRect(int id){
        Rect r;
        // Track width in pixels; with a view 200 px wide and a padding of -5 it is 210.
        float width = (getWidth()-mPadding*2);
        switch(id){
            case 0:
                r = new Rect(0, mTopPad, getWidth(), getHeight()-mBottomPad);//before progress 
                break;
            case 1:
                // The fill ends at the thumb centre: with track 210, thumb 10 and progress 50 of
                // 100, the right edge is round(0.5 * 200 + 5) = 105.
                int p1 = Math.round(( (float) getProgress())/mSongDuration * (width-mThumb_width) + mThumb_width/2);
                int p2 = 0;
                r = new Rect(0 , mTopPaddings[id], p1 + p2, mTopPaddings[id]+mHeights[id]);//progress 
                break;
            case 2:
                if(mShowThumb){
                    // The thumb travels over the track width minus its own width, so at full
                    // progress it ends flush with the track; with the numbers above, progress 50
                    // puts its left edge at mPadding + 100.
                    int p = Math.round(((float)getProgress())/mSongDuration * (width-mThumb_width));            
                    r = new Rect(mPadding+p, mThumbMargTop, mPadding+p+mThumb_width-1, mThumbMargTop+mThumb_height);//thumb
                }else{
                    // An empty rectangle draws nothing, which hides the thumb without removing the
                    // layer.
                    r = new Rect(0, 0, 0, 0);
                }
                break;
            default:
                return null;
        }   
        return r;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {        
        // Only the background's bounds are set when mShowProgress is false; all three layers are
        // still drawn.
        if(mLayers != null){
            int size = 1;
            if(mShowProgress){
               size = mHeights.length;
            }
            
            for(int i =0; i<size; i++){
               mLayers.getDrawable(i).setBounds(getBoundsRect(i));
            }
            
            mLayers.draw(canvas);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int scaledContentHeight = AndroidUtils.getScaledPixels(getContext(), CONTENT_HEIGHT);
        // Height becomes the scaled content height when unconstrained or when the parent allows at
        // least that much; an exact or smaller limit is used as given, and width is always the
        // spec size.
        if (heightSpecMode == MeasureSpec.AT_MOST && height >= scaledContentHeight) {
            height = scaledContentHeight;
        } else if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            height = scaledContentHeight;
        }

        setMeasuredDimension(width, height);
    }
    
    public void setOnProgressTouchEventListener(OnProgressTouchEvent l){
        mListener = l;
    }
    
    public void setMax(long max){
        mSongDuration = max;
    }
    
    public long getMax(){
        return mSongDuration;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {     
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips zero sizes, since the drawable offsets derived from getHeight() would be
        // meaningless.
        if(w > 0 && h > 0){
            initLayers();
        }   
    }      
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mSeekable && mShowThumb){
            int action = event.getAction();
            if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
                // Maps x onto the track, e.g. x = 105 with padding -5 gives 110 / 210 of 100 = 52;
                // values past the right end are clamped by setProgress.
                float x_mouse = event.getX() - mPadding;      
                float width = (getWidth()-mPadding*2);            
                int progress = Math.round(mSongDuration * (x_mouse/width));
                if(progress < 0) progress = 0;                
                setProgress(progress);
            }
            
            // The listener also gets UP and CANCEL events, which leave the progress unchanged.
            if(mListener != null){
                mListener.onProgressMouseEvent(this, event, getProgress());
            }            
            // Every event is consumed while seeking is active, so the view keeps receiving the
            // rest of the gesture.
            return true;
        }else{
            return super.onTouchEvent(event);
        }      
    }
    
    /*Currently it's showing the seekbar for play progress only*/
    public void showProgress(boolean show){
       mShowProgress = show; 
    }
}
