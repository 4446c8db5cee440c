/*
 * Reports every scroll change to a listener, then classifies the position as top, bottom or in
 * between. getView must be called once the content child exists, because bottom detection compares
 * against that child's measured height and nothing at all is reported while it is null.
 */
package com.fentezo.wuzhitao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到顶部、底部时通知监听者的ScrollView
 */
public class LazyScrollView extends ScrollView {

	private View view;

	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取得滚动的内容视图 */
	public void getView() {
		view = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null || view == null) {
			return;
		}
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		// Top is tested first, so content no taller than the view reports onTop rather than
		// onBottom.
		if (t == 0) {
			onScrollListener.onTop();
		} else if (view.getMeasuredHeight() <= t + getHeight()) {
			onScrollListener.onBottom();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
