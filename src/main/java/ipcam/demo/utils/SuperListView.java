/*
 * A ListView that measures tall enough to lay out all its rows and never intercepts touch events
 * meant for its children.
 */
package ipcam.demo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SuperListView extends ListView {

	public SuperListView(Context context) {
		super(context);
	}
	public SuperListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SuperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Measures with an unbounded height so every item is laid out (e.g. inside a ScrollView)
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two keeps the size inside the bits MeasureSpec reserves for size, because
		// the top two bits hold the mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves touch events with the child rows.
		return false;
	}
	
}
