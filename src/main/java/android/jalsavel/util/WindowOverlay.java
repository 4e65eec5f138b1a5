/*
 * Process-wide singleton that shows up to two views as windows over an Activity. A show call
 * stores the view and asks a main-looper handler to add it 100 ms later, replacing any view
 * already in that slot. A hide call cancels a pending add and removes the view if it was added.
 * Message 1 serves the first slot and message 2 the second; both slots share one WindowManager,
 * taken from the most recent Activity passed in.
 */
package android.jalsavel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.jalsavel.R;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

public class WindowOverlay {

	/**
	 * Created on the first getInstance call; the lock keeps two threads from creating two
	 * instances.
	 */
	private static WindowOverlay instance = null;
	
	/**
	 * Replaced on every show, so both slots use the window manager of the last Activity; a hide
	 * binds one only if none is set yet.
	 */
	private WindowManager windowManager;
    
    private View firstView;
    private View secondView;
	private WindowOverlay(){
		
	}
	
	public static WindowOverlay getInstance(){
		synchronized(WindowOverlay.class){
			if(instance==null){
				instance = new WindowOverlay();
			}
			return instance;
		}
	}
	
	private void bindWindowManager(Context context){
		windowManager = ((Activity)context).getWindowManager();
	}
	
	/**
	 * Cancelling message 1 first means a second call within 100 ms replaces the view instead of
	 * adding two. The old view is removed before rebinding, so it leaves the window manager it was
	 * added to.
	 */
	public void showFirstView(Context context, View view) {
		handler.removeMessages(1);
		if (firstView != null && firstView.getParent() != null){
			windowManager.removeView(firstView);
		}
		// The context must be an Activity, or the cast fails with ClassCastException.
		bindWindowManager(context);
		this.firstView = view;
		handler.sendEmptyMessageDelayed(1, 100);
	}

	public void showSecondView(Context context,View view){
		handler.removeMessages(2);
		if (secondView != null && secondView.getParent() != null){
			windowManager.removeView(secondView);
		}
		bindWindowManager(context);
		this.secondView = view;
		handler.sendEmptyMessageDelayed(2, 100);
	}
	
	/**
	 * Returns false only when nothing is shown or pending. If the add was still pending, getParent
	 * is null, so cancelling the message is enough.
	 */
	public boolean hideFirstView(Context context){
		if (firstView == null){
			return false;
		}
		handler.removeMessages(1);
		if (windowManager == null){
			bindWindowManager(context);
		}
		if (firstView.getParent() != null){
			windowManager.removeView(firstView);
		}
		firstView = null;
		return true;
	}
	
	public boolean hideSecondView(Context context){
		if (secondView == null){
			return false;
		}
		handler.removeMessages(2);
		if (windowManager == null){
			bindWindowManager(context);
		}
		if (secondView.getParent() != null){
			windowManager.removeView(secondView);
		}
		secondView = null;
		return true;
	}
	
	
    private Handler handler = new Handler(Looper.getMainLooper()) {
    	
        @Override
        public void handleMessage(Message msg) {
        	// Default WindowManager.LayoutParams make an application window that fills its parent
        	// in both directions.
        	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    		params.format = PixelFormat.RGBA_8888;
            // The message number picks the slot and its animation: 1 uses viewFade for firstView,
            // 2 uses viewInOut for secondView.
            switch (msg.what) {
	            case 1:
					params.windowAnimations = R.style.viewFade;
					windowManager.addView(firstView, params);
					break;
	            case 2:
	            	params.windowAnimations = R.style.viewInOut;
	    			windowManager.addView(secondView, params);
	            	break;
            }
        }
    };
	
}
