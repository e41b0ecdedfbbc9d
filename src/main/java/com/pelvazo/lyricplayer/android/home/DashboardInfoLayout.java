/*
 * Lays out child views in a fixed grid of three rows by five columns, each child naming its row,
 * first column and span in its LayoutParams. onMeasure computes one row height shared by all rows
 * and a width per column, and stores them in fields that onLayout and dispatchDraw read
 * afterwards, so a measure must come before both. Unless equal widths are set, the first and last
 * columns take the width of their widest single-span child and the middle three share what is
 * left. Rows stack vertically, or in horizontal orientation sit side by side with the last column
 * shown first.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.library.R;

public class DashboardInfoLayout extends ViewGroup {

	/**
	 * Grid position of one child: it covers row mRow and columns mColumn through mColumn + mSpan -
	 * 1.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int SPAN_MIN = 1;
		public static final int SPAN_DEFAULT = 1;
		
        // set parameters
		public int mRow;
		public int mColumn;
		public int mSpan = SPAN_DEFAULT;
		
        // run-time parameter
		private int mColVisOrg = -1;
		private int mColVisEnd = -1;

		/**
		 * In edit mode the row, column and span are read again as raw "app" attributes, which
		 * override the styled ones; the styled ones are kept as the default.
		 */
		public LayoutParams(Context context, AttributeSet attrs, boolean inEditMode) {
			super(context, attrs);
			
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardInfoLayout_Layout);
			try {
				// Row and column default to 0 and span to 1; nothing is range-checked here, since
				// checkLayoutParams rejects values outside the grid.
				mRow = a.getInt(2, 0);
				mColumn = a.getInt(3, 0);
				mSpan = a.getInt(4, SPAN_DEFAULT);
				
				if(inEditMode) {
					mRow = attrs.getAttributeIntValue("app", "layout_row", mRow);
					mColumn = attrs.getAttributeIntValue("app", "layout_column", mColumn);
					mSpan = attrs.getAttributeIntValue("app", "layout_span", mSpan);
				}
			}
			finally {
				a.recycle();
			}
		}

		/**
		 * Wrapping plain ViewGroup params leaves row 0, column 0 and span 1 from the field
		 * defaults.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		/**
		 * The copy includes the run-time visible columns as well as the set position.
		 */
		public LayoutParams(LayoutParams source) {
			super(source);
			
			mRow = source.mRow;
			mColumn = source.mColumn;
			mSpan = source.mSpan;
			
			mColVisOrg = source.mColVisOrg;
			mColVisEnd = source.mColVisEnd;
		}
	}


	/**
	 * Column widths split into fixed-size columns (one at each edge by default) and the spreading
	 * columns between them.
	 */
	private static final int ROW_COUNT = 3;
	private static final int COLUMN_COUNT = 5;
	
	private static final int COLUMN_FIXEDSIZE_LEFT_COUNT = 1;
	private static final int COLUMN_FIXEDSIZE_RIGHT_COUNT = 1;
	
	private int mRowCount = ROW_COUNT;
	private int mColumnCount = COLUMN_COUNT;
	private int mColumnFixedSizeLeftCount = COLUMN_FIXEDSIZE_LEFT_COUNT;
	private int mColumnFixedSizeRightCount = COLUMN_FIXEDSIZE_RIGHT_COUNT;
	
	private Drawable mRowBackground;
	private Drawable mRowDivider;
	private int mRowDividerHeight;	
	
	private Drawable mColDivider;
	private int mColDividerWidth;	
	
	private boolean mShowColumns;
	private boolean mHorizontal;
	private boolean mEqualColumnWidth;
	
	/**
	 * Both maps hold one slot past the last column, which buildColumnVisibleIndexes maps to
	 * itself.
	 */
	private int[] mColumnToVisibleIndexes = new int[COLUMN_COUNT + 1];
	private int[] mVisibleToColumnIndexes = new int[COLUMN_COUNT + 1];
	
	private Rect mDefaultCellPadding = new Rect();
	
	// calculated on layout
	private int[] mLayoutColumnWidths = new int[COLUMN_COUNT];
	/**
	 * Height of every row, top and bottom cell padding included.
	 */
	private int mLayoutRowHeight;
	/**
	 * Width of one row, with column dividers added back when mShowColumns; it keeps its old value
	 * when measuring fails.
	 */
	private int mLayoutRowWidth;

	
	public DashboardInfoLayout(Context context) {
		super(context);
		
		init(context, null);
	}
	

	public DashboardInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}


	public DashboardInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}


	/**
	 * A null AttributeSet leaves every drawable null, every size zero and the orientation
	 * vertical. The column maps are built last because they depend on mHorizontal.
	 */
	private void init(Context context, AttributeSet attrs) {
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardInfoLayout);
			try {
				mDefaultCellPadding.left = a.getDimensionPixelSize(1, 0);
				mDefaultCellPadding.top = a.getDimensionPixelSize(2, 0);
				mDefaultCellPadding.right = a.getDimensionPixelSize(3, 0);
				mDefaultCellPadding.bottom = a.getDimensionPixelSize(4, 0);
		
				mRowBackground = a.getDrawable(7);
				mRowDivider = a.getDrawable(5);
				// -1 marks the size as unset so it can fall back to the drawable's intrinsic size
				// below.
				mRowDividerHeight = a.getDimensionPixelSize(6, -1);
				
				mColDivider = a.getDrawable(8);
				mColDividerWidth = a.getDimensionPixelSize(9, -1);
				
				mShowColumns = a.getBoolean(10, false);
				mEqualColumnWidth = a.getBoolean(11, false);
				// orientation value 0 means horizontal
				mHorizontal = a.getInt(0, 1) == 0;
				
				// In the layout editor the styled values are replaced by 6-pixel cell padding, the
				// dashboard drawables and 2-pixel dividers.
				if(isInEditMode()) {
					Resources res = context.getResources();
					mDefaultCellPadding.top = mDefaultCellPadding.right = mDefaultCellPadding.bottom = mDefaultCellPadding.left = 6;
					mRowBackground = res.getDrawable(R.drawable.dashboard2_info_rowback);
					mRowDivider = res.getDrawable(R.drawable.dashboard2_info_rowdivider);
					mRowDividerHeight = 2;
					mColDivider = res.getDrawable(R.drawable.dashboard2_info_coldivider);
					mColDividerWidth = 2;
				}
				
				// An unset divider size takes the drawable's intrinsic size, clamped at 0 because
				// intrinsic sizes can be -1; without a drawable the size is 0 so no space is
				// reserved.
				if(mRowDivider != null) {
					if(mRowDividerHeight < 0) {
						mRowDividerHeight = Math.max(0, mRowDivider.getIntrinsicHeight());
					}
				}
				else {
					mRowDividerHeight = 0;
				}
				
				if(mColDivider != null) {
					if(mColDividerWidth < 0) {
						mColDividerWidth = Math.max(0, mColDivider.getIntrinsicWidth());
					}
				}
				else {
					mColDividerWidth = 0;
				}
			}
			finally {
				a.recycle();
			}
		}
		
		buildColumnVisibleIndexes();
	}
	
	
	/**
	 * In vertical orientation visible order equals column order. In horizontal orientation the
	 * right fixed columns come first, then the rest: with five columns and one right column,
	 * column 4 maps to visible 0 and columns 0 to 3 to visible 1 to 4.
	 */
	private void buildColumnVisibleIndexes() {
		if(!mHorizontal) {
			for(int iCol = 0; iCol < mColumnCount; iCol++) {
				mColumnToVisibleIndexes[iCol] = iCol;
				mVisibleToColumnIndexes[iCol] = iCol;
			}
		}
		else {
			int iVisCol = 0;
			for(int iCol = mColumnCount - mColumnFixedSizeRightCount; iCol < mColumnCount; iCol++, iVisCol++) {
				mColumnToVisibleIndexes[iCol] = iVisCol;
				mVisibleToColumnIndexes[iVisCol] = iCol;
			}
			final int iVisColEnd = mColumnCount - mColumnFixedSizeRightCount;
			for(int iCol = 0; iCol < iVisColEnd; iCol++, iVisCol++) {
				mColumnToVisibleIndexes[iCol] = iVisCol;
				mVisibleToColumnIndexes[iVisCol] = iCol;
			}
		}
		
        // add index for out-of-bound columns
		mColumnToVisibleIndexes[mColumnCount] = mColumnCount;
		mVisibleToColumnIndexes[mColumnCount] = mColumnCount;
	}
	
	
	/**
	 * true selects horizontal orientation; the maps are rebuilt before requestLayout because the
	 * next measure reads them.
	 */
	public void setOrientation(boolean value) {
		if(mHorizontal != value) {
			mHorizontal = value;

			// cause re-layout
			buildColumnVisibleIndexes();
			requestLayout();
		}
	}

	
	/**
	 * Accepts only this class's params whose row and column lie in the grid and whose span, at
	 * least 1, ends inside the last column; on false, ViewGroup.addView converts the params
	 * through generateLayoutParams(ViewGroup.LayoutParams).
	 */
	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		boolean out = false;
		
		if(super.checkLayoutParams(p)) {
			if(p instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams)p;
				
				if(lp.mRow >= 0 && lp.mRow < mRowCount && 
				        lp.mColumn >= 0 && lp.mColumn < mColumnCount &&
				        lp.mSpan >= LayoutParams.SPAN_MIN && 
				        (lp.mColumn + lp.mSpan) <= mColumnCount) {
					out = true;
				}
			}
		}
		
		return out;
	}
	

	// overriden to return special properties
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs, isInEditMode());
    }

	
	/**
	 * Clamps row and column into the grid, then clamps the span's last column into range and
	 * derives the span back from it. Example: column 3 with span 4 ends at min(6, 4) = 4, giving
	 * span 4 - 3 + 1 = 2; column 7 with span 1 becomes column 4 with span 1.
	 */
	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		LayoutParams out = new LayoutParams(p);
		
		if(p instanceof LayoutParams) { 
			LayoutParams sourceLp = (LayoutParams)p;
			out.mRow = Math.min(Math.max(0, sourceLp.mRow), mRowCount - 1);
			out.mColumn = Math.min(Math.max(0, sourceLp.mColumn), mColumnCount - 1);
			out.mSpan = Math.min(Math.max(0, sourceLp.mColumn + Math.max(LayoutParams.SPAN_MIN, sourceLp.mSpan) - 1), mColumnCount - 1) - 
					out.mColumn + 1;
		}
		return out;
	}

	
	/**
	 * The size calculation runs inside do/while(false) so any failure can break out early.
	 * Afterwards every child is measured once more with exact sizes, even when the calculation
	 * failed and all sizes are zero.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredHeight = 0;
		int measuredWidth = 0;
		
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		
		// total cell padding
		final int cellPaddingWidth = (mDefaultCellPadding.left + mDefaultCellPadding.right);
		final int cellPaddingHeight = (mDefaultCellPadding.top + mDefaultCellPadding.bottom);
		
		boolean succeeded = false;
		int layoutRowHeight = 0;
		int[] layoutColumnWidths = new int[COLUMN_COUNT];
		int layoutWidth = 0;
		
		// get layout from calculations
		do {
			final DisplayMetrics metrics = getResources().getDisplayMetrics();

			// Vertical rows take the width spec, or the screen width when it is unspecified; in
			// horizontal orientation each row is as wide as the screen height.
			if(!mHorizontal) {
				if(widthMode != MeasureSpec.UNSPECIFIED) {
					measuredWidth = widthSpecSize;
				}
				else {
					measuredWidth = metrics.widthPixels;
				}

				layoutWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
			}
			else {
				layoutWidth = metrics.heightPixels - getPaddingLeft() - getPaddingRight();
			}
			// Dividers between the five columns are taken out before splitting and added back once
			// the row height is known.
			if(mShowColumns) {
				layoutWidth -= mColDividerWidth * (mColumnCount - 1);
			}
			
			if(layoutWidth <= 0)
				break; // failed

			final int widthChildSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.AT_MOST);
			final int heightChildSpec = MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.AT_MOST);

			// ==> calculate layout width
			if(mEqualColumnWidth) {
				// simple equal spread of child view horizontal positions
				final int baseColumnWidth = layoutWidth / mColumnCount;
				if(baseColumnWidth < 1) 
					break; // failed
				// The remainder is handed out by accumulating it per column and carrying the
				// excess. Example: width 103 gives base 20, remainder 3 and widths 20, 21, 20, 21,
				// 21, adding up to 103.
				final int baseColumnRemainder = layoutWidth % mColumnCount;

				int acumColRemainder = 0;
				for(int iCol = 0; iCol < mColumnCount; iCol++) {
					acumColRemainder += baseColumnRemainder;
					layoutColumnWidths[iCol] = baseColumnWidth + acumColRemainder / mColumnCount;
					acumColRemainder %= mColumnCount;
				}
			}
			else {
				// calculate column width according to children's size
				int fixedSizeColumnsWidth = 0;

				// first, measure and get child sizes
				for(int iChild = 0, iChildCount = getChildCount(); iChild < iChildCount; iChild++) {
					final View child = getChildAt(iChild);
					final LayoutParams lp = getLayoutParamsMine(child);

					// Only single-span children in a fixed column set its width: the widest
					// measured width, capped at the row width.
					if(isColumnFixedSize(lp.mColumn) && lp.mSpan <= LayoutParams.SPAN_MIN) {
						child.measure(widthChildSpec, heightChildSpec);
						layoutColumnWidths[lp.mColumn] = Math.max(layoutColumnWidths[lp.mColumn], Math.min(child.getMeasuredWidth(), layoutWidth));
					}
				}
				
				// add cell padding for fixed size columns
				for(int iCol = 0; iCol < mColumnCount; iCol++) {
					// A fixed column without such a child ends up as wide as the horizontal cell
					// padding alone.
					if(isColumnFixedSize(iCol)) {
						layoutColumnWidths[iCol] += cellPaddingWidth;
						fixedSizeColumnsWidth += layoutColumnWidths[iCol];
					}
				}
				
				// ==> divide remaining width for spreading columns
				final int spreadWidth = layoutWidth - fixedSizeColumnsWidth;
				final int spreadColumnCount = mColumnCount - mColumnFixedSizeLeftCount - mColumnFixedSizeRightCount;
				final int spreadBaseColumnWidth = spreadWidth / spreadColumnCount;
				if(spreadBaseColumnWidth < 1) 
					break; // failed
				final int spreadBaseColumnRemainder = spreadWidth % spreadColumnCount;
				
				int acumSpreadColRemainder = 0;
				for(int iCol = 0; iCol < mColumnCount; iCol++) {
					if(!isColumnFixedSize(iCol)) {
						acumSpreadColRemainder += spreadBaseColumnRemainder;
						layoutColumnWidths[iCol] = spreadBaseColumnWidth + acumSpreadColRemainder / spreadColumnCount;
						acumSpreadColRemainder %= spreadColumnCount;
					}
				}
			}
			
			// ==> get layout height
			final Point[] columnOffsets = calcColumnOffsets(layoutColumnWidths);
			final Point childHorz = new Point();
			for(int iChild = 0, iChildCount = getChildCount(); iChild < iChildCount; iChild++) {
				final View child = getChildAt(iChild);
				final LayoutParams lp = getLayoutParamsMine(child);
				
				// calc child horizontal extent 
				calcChildHorz(columnOffsets, lp, childHorz, false);
				
				final int calcChildWidth =  Math.max(0, childHorz.y - childHorz.x - cellPaddingWidth);
				final int childWidthSpec = MeasureSpec.makeMeasureSpec(calcChildWidth, MeasureSpec.EXACTLY); 
				
				child.measure(childWidthSpec, heightChildSpec);
				layoutRowHeight = Math.max(layoutRowHeight, child.getMeasuredHeight());
			}

			layoutRowHeight += cellPaddingHeight;
			if(mShowColumns) {
				layoutWidth += mColDividerWidth * (mColumnCount - 1);
			}

			// calculate total size
			if(!mHorizontal) {
				// Vertical: rows stacked with row dividers between them, width kept from the spec
				// or screen.
				measuredHeight = layoutRowHeight * mRowCount +
				mRowDividerHeight * (mRowCount - 1) +
				getPaddingTop() + getPaddingBottom();
			}
			else {
				// Horizontal: rows side by side separated by the column divider width, one row
				// high.
				measuredWidth = layoutWidth * mRowCount + 
				mColDividerWidth * (mRowCount - 1) +
				getPaddingLeft() + getPaddingRight();
				measuredHeight = layoutRowHeight +
				getPaddingTop() + getPaddingBottom();
			}

			succeeded = true;

		}
		while(false);

		if(succeeded) {
			mLayoutRowHeight = layoutRowHeight;
			mLayoutRowWidth = layoutWidth;
			mLayoutColumnWidths = layoutColumnWidths;
		}
		else {
			// Clearing row height and column widths makes dispatchDraw skip drawing and gives
			// every child zero-size specs below.
			mLayoutRowHeight = 0;
			for(int iCol = 0; iCol < mLayoutColumnWidths.length; iCol++) {
				mLayoutColumnWidths[iCol] = 0;
			}
		}

		// measure children
		final Point[] columnOffsets = calcColumnOffsets(mLayoutColumnWidths);
		// Each child gets exactly its cell's height and width without cell padding, and its
		// visible columns are stored for dispatchDraw.
		final int heightChildSpec = MeasureSpec.makeMeasureSpec(Math.max(0, mLayoutRowHeight - cellPaddingHeight), MeasureSpec.EXACTLY);
		final Point childHorz = new Point();
		for(int iChild = 0, iChildCount = getChildCount(); iChild < iChildCount; iChild++) {
			final View child = getChildAt(iChild);
			final LayoutParams lp = getLayoutParamsMine(child);

			// calc horizontal origin from columns indexes
			calcChildHorz(columnOffsets, lp, childHorz, true /* update visible columns */);
			
			final int calcChildWidth =  Math.max(0, childHorz.y - childHorz.x - cellPaddingWidth);
			final int childWidthSpec = MeasureSpec.makeMeasureSpec(calcChildWidth, MeasureSpec.EXACTLY); 
			final int childHeightSpec = heightChildSpec;
			
			child.measure(childWidthSpec, childHeightSpec);
		}


		setMeasuredDimension(measuredWidth, measuredHeight);
	}


	/**
	 * Vertical row r starts r × (row height + row divider) below the top padding; horizontal row r
	 * starts r × (row width + column divider) right of the left padding. Example: row height 50
	 * and divider 2 put row 2 at 104. Cell padding insets each child, and right and bottom never
	 * fall before left and top.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int left = getPaddingLeft();
		final int top = getPaddingTop();
        
        final int rowLayoutHeight = mLayoutRowHeight + mRowDividerHeight;
        final int columnLayoutWidth = mLayoutRowWidth + mColDividerWidth;

        final Point[] columnOffsets = calcColumnOffsets(mLayoutColumnWidths);
        final Point childHorz = new Point();
        
        // layout children
		for(int iChild = 0, iChildCount = getChildCount(); iChild < iChildCount; iChild++) {
			final View child = getChildAt(iChild);
			final LayoutParams lp = getLayoutParamsMine(child);

			// calc row offset
			final int rowTopOrg = top + (!mHorizontal ? lp.mRow * rowLayoutHeight : 0);
			final int rowLeftOrg = left + (!mHorizontal ? 0 : lp.mRow * columnLayoutWidth);

			// calc horizontal origin from columns indexes
			calcChildHorz(columnOffsets, lp, childHorz, true /* store visible columns */);
			
			final int childTop = rowTopOrg + mDefaultCellPadding.top;
			final int childBottom = Math.max(childTop, rowTopOrg + mLayoutRowHeight - mDefaultCellPadding.bottom);
			final int childLeft = rowLeftOrg + childHorz.x + mDefaultCellPadding.left;
			final int childRight = Math.max(childLeft, rowLeftOrg + childHorz.y - mDefaultCellPadding.right);
			
			child.layout(childLeft, childTop, childRight, childBottom);
		}
	}
	
	private LayoutParams getLayoutParamsMine(View v) {
		return (LayoutParams)(v.getLayoutParams());
	}
	
	
	/**
	 * With the default counts this is true for columns 0 and 4 only.
	 */
	private boolean isColumnFixedSize(int colIndex) {
		return ((colIndex >= 0 && colIndex < mColumnFixedSizeLeftCount) || 
				(colIndex >= mColumnCount - mColumnFixedSizeRightCount && colIndex < mColumnCount));
	}
	
	
	// offset.x == 0 --> start position
	// offset.y == x + width --> end position
	private Point[] calcColumnOffsets(int[] columnWidths) {
		// Widths are looked up through mVisibleToColumnIndexes, and a divider gap follows all but
		// the last column when mShowColumns. Example: widths 10, 20, 20, 20, 10 with 2-pixel
		// dividers give 0-10, 12-32, 34-54, 56-76, 78-88, and the extra entry starts at 88.
		final int columnDelimiterWidth = mShowColumns ? mColDividerWidth : 0;
		
		final Point[] columnOffsets = new Point[columnWidths.length + 1];
		
		for(int iCol = 0; iCol < mColumnCount; iCol++) {
			columnOffsets[iCol] = new Point(0, columnWidths[mVisibleToColumnIndexes[iCol]]);			
		}
		columnOffsets[mColumnCount] = new Point(); // out-of-bounds column, for preventing exceptions

		for(int iCol = 0; iCol < mColumnCount; iCol++) {
			columnOffsets[iCol].y += columnOffsets[iCol].x; 
			columnOffsets[iCol + 1].x = columnOffsets[iCol].y + (iCol < mColumnCount - 1 ? columnDelimiterWidth : 0);
		}
		
		return columnOffsets;
	}
	
	
	/**
	 * Takes the start of the child's first column and the end of its last, both in visible order;
	 * if that range is empty, as when its columns have zero width, the child is spread over the
	 * whole row.
	 */
	private void calcChildHorz(Point[] columnOffsets, LayoutParams lp, Point out, boolean storeVisibleColumns) {
		int childColOrg = mColumnToVisibleIndexes[lp.mColumn];
		int childColEnd = mColumnToVisibleIndexes[lp.mColumn + lp.mSpan - 1];
		out.x = columnOffsets[childColOrg].x;
		out.y = columnOffsets[childColEnd].y;
		
		// fix empty column width
		if(out.x >= out.y) {
			// empty column width, spread across all columns
			childColOrg = 0;
			childColEnd = mColumnCount - 1;
			out.x = columnOffsets[childColOrg].x;
			out.y = columnOffsets[childColEnd].y;
		}
		
		// The height-finding pass in onMeasure passes false, so only the final measure pass and
		// onLayout record columns.
		if(storeVisibleColumns) {
			lp.mColVisOrg = childColOrg;
			lp.mColVisEnd = childColEnd;
		}
	}
	

	/**
	 * Backgrounds and dividers are drawn before super.dispatchDraw so children appear on top;
	 * nothing is drawn until a successful measure has left a positive row height and width.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(mLayoutRowHeight > 0 && mLayoutRowWidth > 0) {
			Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

			if(!bounds.isEmpty()) {
				// draw rows
				Rect r = new Rect(bounds);

				if(!mHorizontal) {
					// && binds tighter than ||, so the loop runs for a background, or for a
					// divider with positive height.
					if(mRowBackground != null || mRowDivider != null && mRowDividerHeight > 0) {
						// Each row draws its background over the row height, then a divider below
						// it except after the last row; the loop stops once a row would start past
						// the content bottom.
						for(int iRow = 0; iRow < mRowCount && r.top < bounds.bottom; iRow++) {
							r.bottom = r.top + mLayoutRowHeight;

							if(mRowBackground != null) {
								mRowBackground.setBounds(r);
								mRowBackground.draw(canvas);
							}

							r.top = r.bottom;
							r.bottom = r.top + mRowDividerHeight;

							if(iRow < mRowCount - 1 && mRowDivider != null && mRowDividerHeight > 0) {
								mRowDivider.setBounds(r);
								mRowDivider.draw(canvas);
							}

							r.top = r.bottom;
						}					
					}
				}
				else {
					// Horizontal rows get no background, only a divider after each row but the
					// last. Example: row width 100 and divider 2 give dividers at 100-102 and
					// 202-204, matching the row starts in onLayout.
					if(mColDivider != null && mColDividerWidth > 0) {
						for(int iRow = 1; iRow < mRowCount; iRow++) {
							r.left += mLayoutRowWidth;
							r.right = r.left + mColDividerWidth;
							
							if(r.left >= bounds.right)
								break;

							mColDivider.setBounds(r);
							mColDivider.draw(canvas);

							r.left = r.right;
						}					
					}
				}

				if(mShowColumns && mColDivider != null && mColDividerWidth > 0) {
					// calculate needed column delimiters
					final boolean[] colDelimVisible = new boolean[mColumnCount * mRowCount];
					
					for(int iChild = 0, iChildCount = getChildCount(); iChild < iChildCount; iChild++) {
						final View child = getChildAt(iChild);
						if(child.getVisibility() == VISIBLE) {
							final LayoutParams lp = getLayoutParamsMine(child);

							// mark column delimiters (before and after)
							final int rowOfs = mColumnCount * lp.mRow;
							
							// A visible child marks the gap before its first column and the gap
							// after its last; there is no gap before column 0 or after the last
							// column.
							if(lp.mColVisOrg > 0 && lp.mColVisOrg < mColumnCount) {
								colDelimVisible[lp.mColVisOrg + rowOfs - 1] = true;
							}
							if(lp.mColVisEnd >= 0 && lp.mColVisEnd < mColumnCount - 1) {
								colDelimVisible[lp.mColVisEnd + rowOfs] = true;
							}
						}
					}
					
					// draw column delimiters
					final int rowLayoutHeight = mLayoutRowHeight + mRowDividerHeight;
					final int columnLayoutWidth = mLayoutRowWidth + mColDividerWidth;
					int x;
					
					final Point[] columnOffsets = calcColumnOffsets(mLayoutColumnWidths);
					r = new Rect();
					
					// Each marked gap is drawn one row high at the end offset of its column,
					// shifted down or right by its row depending on orientation.
					for(int iRow = 0, iCol, ofs = 0; iRow < mRowCount; iRow++) {
						for(iCol = 0; iCol < mColumnCount; iCol++, ofs++) {
							if(colDelimVisible[ofs]) {
								r.set(bounds);
								if(!mHorizontal)
									r.top += rowLayoutHeight * iRow;
								else
									r.left += columnLayoutWidth * iRow;
								r.bottom = r.top + mLayoutRowHeight;
								x = columnOffsets[iCol].y;
								r.left += x;
								r.right = r.left + mColDividerWidth;
								mColDivider.setBounds(r);
								mColDivider.draw(canvas);
							}
						}
					}
				}
			}
		}

		super.dispatchDraw(canvas);
	}

}
