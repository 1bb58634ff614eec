/*
 * Shows a row of page-indicator dots that follows a ScrollLayout's current screen.
 * bindScrollViewGroup records how many child screens there are, then redraws at once and on every
 * screen change. Each redraw clears the row and rebuilds it from scratch. Pages are shown in
 * groups of six. The group holding the current page gets one dot per page, plus a leading dot when
 * earlier groups exist and a trailing dot when later pages remain.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

public class UnitPageControlView extends LinearLayout {

	private Context context;
	private int widths;
	private int rightMargin;
	private int count;

	/**
	 * The page count is read only once, here, so screens added later are not counted until this is
	 * called again. Before this call count is 0, and no dots are drawn.
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup
				.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
							
							@Override
							public void onScreenChange(int currentIndex) {
								generatePageControl(currentIndex);
							}
						});
	}

	
	
	public UnitPageControlView(Context context) {
		super(context);
		init(context);
	}

	public UnitPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * @param currentIndex
	 *            当前位置（0-x）
	 */
	private void generatePageControl(final int currentIndex) {
		this.removeAllViews();
		// The icon size and spacing are read from string resources and parsed on every redraw. The
		// size is used as both the width and the height of each dot.
		widths = StringUtils.StrToInt(context.getResources().getString(R.string.unit_scroll_icon));
		rightMargin = StringUtils.StrToInt(context.getResources().getString(R.string.unit_scroll_spacing));
		
		// 数量
		int pageNum = 6;

		// 当前页位置（1-x）
		int pageNo = currentIndex + 1;
		// 总页数
		int pageSum = count;
		// currentNum==将要显示的一组之前的页数
		int currentNum = (pageSum > 1) ? ((pageNo % pageNum) == 0 ? ((pageNo / pageNum) - 1)
				* pageNum
				: (pageNo / pageNum) * pageNum)
				: 0;

		// With a currentIndex of -1, pageNo is 0, and 0 % 6 == 0 gives (0 - 1) * 6 = -6, which is
		// clamped here to 0.
		if (currentNum < 0) {
			currentNum = 0;
		}

		if (pageSum > 1) {

			// Example: with 10 pages and currentIndex 6, pageNo is 7 and currentNum is 6. A
			// leading dot is drawn, then dots for pages 7 to 10 with 7 selected, and no trailing
			// dot because 10 > 12 is false.
			if (pageNo > pageNum) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new LayoutParams(widths, widths));
				imageView.setImageResource(R.drawable.selectr);
				// The cast holds because LayoutParams here resolves to LinearLayout.LayoutParams,
				// which this LinearLayout subclass inherits. Setting rightMargin afterwards edits
				// that same params object.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				params.rightMargin = rightMargin;
				this.addView(imageView);
			}

			// 循环页数 ，pageNum
			for (int i = 0; (i < pageNum) && (currentNum + i + 1 <= pageSum) && (pageSum >= 2) ; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new LayoutParams(widths, widths));

				// Only the dot for the current page uses the selected image; the other dots in the
				// group use the unselected one.
				if ((currentNum + i + 1) == pageNo) {
					imageView.setImageResource(R.drawable.selectr);
				} else {
					imageView.setImageResource(R.drawable.unselect);
				}

				this.addView(imageView);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				params.rightMargin = rightMargin;
			}

			if (pageSum > (currentNum + pageNum)) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new LayoutParams(widths, widths));
				imageView.setImageResource(R.drawable.unselect);
				this.addView(imageView);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				params.rightMargin = rightMargin;
			}

		} else {
			// With one page or none, a single selected dot is drawn without a right margin.
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(widths, widths));
			imageView.setImageResource(R.drawable.selectr);
			this.addView(imageView);
		}
	}

}
