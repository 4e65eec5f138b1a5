/*
 * Adds a pinned group header on top of the expandable list. Group clicks, touch events and the
 * current top group and child position are passed to a FloatingHeaderHelper. Its header view is
 * then measured and drawn by this view, because it is not a real child. The headerHandler is never
 * set here, and while it is null every hook falls back to plain list behaviour.
 */
package android.jalsavel.activity2013;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.jalsavel.widget.FloatingHeaderHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 吸顶ExpandableListView定制view
 */
public class StickyHeaderListView extends BaseExpandableCustomerView implements ExpandableListView.OnGroupClickListener {
    protected FloatingHeaderHelper headerHandler;

	protected StickyHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnGroupClickListener(this);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
	    if(headerHandler != null){
            headerHandler.onGroupClicked(groupPosition);
        }
		// Returning false lets the list run its default expand or collapse after the helper is
		// told.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if(headerHandler != null){
	        Boolean bs = headerHandler.handleTouchEvent(event);
	        // A null Boolean means the helper did not take the event, so normal list handling
	        // runs.
	        if(bs != null){
	            return bs.booleanValue();
	        }
        }
	    // If the super call throws ArrayIndexOutOfBoundsException, the event is reported as
	    // handled (true).
	    boolean result = true;
	    try {
	        result = super.onTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
		return result;
	}
	
    @SuppressLint("WrongCall")
    public void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // 获取当前显示的顶部位置,这里必需是相对现在这一屏的第一条item
            Long posi = getExpandableListPosition(firstVisibleItem);
            int group = ExpandableListView.getPackedPositionGroup(posi);
            int child = ExpandableListView.getPackedPositionChild(posi);

            if (headerHandler != null) {
                headerHandler.updateHeader(group, child);
            }
        } catch (Exception ex) {
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerHandler != null) {
            // The header view is measured with the list's own specs, and its bounds are updated
            // after that measure.
            measureChild(headerHandler.getHeaderView(), widthMeasureSpec, heightMeasureSpec);
            headerHandler.updateHeaderBounds();
        }
	}

	@SuppressLint("WrongCall")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Repeating the update after layout keeps the header in step even when no scroll callback
        // has fired.
        long posi = getExpandableListPosition(getFirstVisiblePosition());
        int group = ExpandableListView.getPackedPositionGroup(posi);
        int child = ExpandableListView.getPackedPositionChild(posi);

        if (headerHandler != null) {
            headerHandler.updateHeader(group, child);
        }
    }

	/** 本定制ListView中添加自己想要显示的ui控件 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerHandler != null && headerHandler.isHeaderVisible()) {
            // Drawing after super.dispatchDraw puts the header above every list row.
            drawChild(canvas, headerHandler.getHeaderView(), getDrawingTime());
		}
    }
}
