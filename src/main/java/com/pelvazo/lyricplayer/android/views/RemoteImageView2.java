/*
 * Configures a remote-image view from XML layout attributes: a fallback image resource, the image
 * URL, whether to cache on disk, a scale type and whether to show progress. The one- and
 * two-argument constructors both funnel into the three-argument one. Attributes are read only when
 * an AttributeSet is given, so a view built in code keeps the base class settings. Here progress
 * display defaults to on when the attribute is absent.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvazo.common.view.AbsRemoteImageView;
import com.pelvazo.lyricplayer.library.R;

public class RemoteImageView2 extends AbsRemoteImageView {
   /**
    * Order matters: the imageScaleType integer indexes this array, so 0 gives MATRIX and 6 gives
    * CENTER_CROP.
    */
   private static final ImageView.ScaleType[] SCALE_TYPES = { ImageView.ScaleType.MATRIX,
                                                    ImageView.ScaleType.FIT_XY,
                                                    ImageView.ScaleType.FIT_START,
                                                    ImageView.ScaleType.FIT_CENTER,
                                                    ImageView.ScaleType.FIT_END,
                                                    ImageView.ScaleType.CENTER,
                                                    ImageView.ScaleType.CENTER_CROP,
                                                    ImageView.ScaleType.CENTER_INSIDE };
   public RemoteImageView2(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }
   public RemoteImageView2(Context context) {
      this(context, null);
   }

   public RemoteImageView2(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      if (null != attrs) {
         loadStyleAttributes(attrs);
      }
   }

   private void loadStyleAttributes(AttributeSet attrs) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs,
                                                          R.styleable.RemoteImageView);
      setDefaultImgResId(ta.getResourceId(R.styleable.RemoteImageView_defaultImage, 0));
      setUrl(ta.getString(R.styleable.RemoteImageView_imageUrl));
      setSaveToFSCache(ta.getBoolean(R.styleable.RemoteImageView_cacheOnDisk, false));
      
      // -1 means the attribute is unset, which leaves the inherited scale type alone.
      int index = ta.getInt(R.styleable.RemoteImageView_imageScaleType, -1);
      if (index >= 0) {
         setScaleType(SCALE_TYPES[index]);
      }

      setUseProgress(ta.getBoolean(R.styleable.RemoteImageView_showProgress, true));
      ta.recycle();
   }

}
