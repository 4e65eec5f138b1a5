/*
 * Runs item animations and icon swaps on the thread of the Looper the shared instance was created
 * on. Callers post Messages through the singleton, and handleMessage picks the action by what.
 * Start and stop take an ImageView in obj, while the flick case takes an Object[] holding a view
 * and a resource id. Any exception is caught, followed by System.gc() and an error log.
 */
package android.jalsavel.alert;

import android.comm.constant.AndroidConstant;
import android.jalsavel.util.CommonUtil;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 用来处理动画消息的处理器。用于访客列表的动画闪动。
 */
public class AnimationHandler extends Handler {

    private static AnimationHandler instance;

    private AnimationHandler() {
    }

    /**
     * Lazy double-checked singleton: the no-argument Handler constructor binds to the Looper of
     * the thread that makes the first call, so that thread must have one.
     */
    public static AnimationHandler getInstance() {
        if (instance == null) {
            synchronized (AnimationHandler.class) {
                if (instance == null) {
                    instance = new AnimationHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // obj is the ImageView to fade. WHAT_ITEMICONANMI_STOP clears the animation on a view passed the
                // same way.
                case AndroidConstant.WHAT_ITEMICONANMI_START:
                    ImageView loading = (ImageView) msg.obj;
                    loading.startAnimation(CommonUtil.createFadeAnimation());
                    break;
                case AndroidConstant.WHAT_ITEMICONANMI_STOP:
                    loading = (ImageView) msg.obj;
                    loading.clearAnimation();
                    break;
                case AndroidConstant.WHAT_FLICKITEMICON://设置访客图标
                    Object[] args = (Object[]) msg.obj;
                    ImageView imageView = (ImageView) args[0];
                    // A null second element fails on unboxing, and that NullPointerException lands
                    // in the catch below.
                    int imageResource = (Integer) args[1];
                    if (imageView == null) {
                        break;
                    }
                    // The value -1 blanks the view, so args {view, -1} clears the picture; any
                    // other value is used as a drawable resource id.
                    if (imageResource == -1) {//设置为null
                        imageView.setImageDrawable(null);
                    } else {
                        imageView.setImageResource(imageResource);
                    }
                    break;
            }
        } catch (Exception e) {
            System.gc();
            CommonUtil.logError("访客图标闪动异常！", e);
        }
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void send(Message msg) {
        instance.sendMessage(msg);
    }

    /**
     * 发送空消息
     *
     * @param what
     */
    public void sendWhat(int what) {
        instance.sendEmptyMessage(what);
    }

    /**
     * 延迟执行一个任务
     *
     * @param r
     * @param delayMillis
     */
    public void postDelayedTask(Runnable r, long delayMillis) {
        instance.postDelayed(r, delayMillis);
    }
}
