/*
 * Plays short audio clips by URL with a MediaPlayer, caching each clip in the storage video
 * directory and downloading it in an AsyncTask when missing. While a clip plays, a TimerTask posts
 * a progress message every 500 ms to a Handler, which redraws the clicked TextView with an
 * animated icon frame before its text. The completion listener posts a complete message that shows
 * the resting frame and cancels the timer. Requesting the clip that is playing stops it, and a
 * different clip replaces it.
 */
package android.jalsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.StorageUtil;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.io.File;
import java.util.TimerTask;

public class VoicePlayer {


    /**
     * Message codes read by handler: progress advances the icon animation, complete ends it.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_COMPLETE = 2;

    private MediaPlayer player;
    //当前播放的文件地址
    private String currentPath;
    private String currentText;
    private Context context;
    //播放的类型控制，为2时图标旋转180度
    private int mode;

    /**
     * Three animation frames; index 2 doubles as the idle icon shown when playback stops or ends.
     */
    private int[] frameIds = new int[]{R.drawable.voice_node_playing001, R.drawable.voice_node_playing002, R.drawable.voice_node_playing003};
    private int frameIndex = 0;
    /**
     * Drawables built from frameIds and cached by index, one set rotated for mode 2 and one
     * unrotated, shared by every TextView this player draws on.
     */
    private Drawable[] rotatedFrames = new Drawable[3];
    private Drawable[] frames = new Drawable[3];

    private TextView textView;
    private TimerTask progressTimer;

    public VoicePlayer(Context context) {
        this.context = context;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                CommonUtil.logInfo("msg", "微信语音播放完成!");
                handler.sendEmptyMessage(MSG_COMPLETE);
            }
        });
    }


    /**
     * Created with the field initialisers, so it binds to the Looper of the thread that constructs
     * the player and handles the timer's messages there, where the TextView can be updated.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS: {
                    CommonUtil.logInfo("msg", "微信语音播放开始 curIndex：" + frameIndex);
                    if (textView != null) {
                        showFrame(frameIndex);
                        frameIndex++;
                        // Cycles 0, 1, 2, 0 so each 500 ms tick shows the next frame; with no view
                        // the index does not advance.
                        if (frameIndex > 2) {
                            frameIndex = 0;
                        }
                    }

                    break;
                }
                case MSG_COMPLETE: {
                    CommonUtil.logInfo("msg", "微信语音播放结束");
                    if (textView != null) {
                        showFrame(2);
                    }
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Rebuilds the whole TextView text from currentText on each call, so the icon is an inline
     * image rather than a separate view.
     */
    private void showFrame(final int index) {
        String bodyContent = currentText;
        // The empty src is ignored; the ImageGetter below returns the frame for index whatever the
        // source.
        String prefix = "<img src=\"\"/>";
        bodyContent = prefix + bodyContent;

        final Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                try {
                    // The resource is decoded on every call, but a drawable is only built the
                    // first time an index is used in each mode and is then reused from the cache.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), frameIds[index]);
                    if (mode == 2) {
                        drawable = rotatedFrames[index];
                        if (drawable == null) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Matrix matrix = new Matrix();
                            matrix.postRotate(180);
                            Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            drawable = new BitmapDrawable(context.getResources(), b);
                            rotatedFrames[index] = drawable;
                        }
                    } else {
                        drawable = frames[index];
                        if (drawable == null) {
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                            frames[index] = drawable;
                        }
                    }
                    // Html image spans size themselves from the drawable bounds, so the intrinsic
                    // size is set here; if anything above throws, null is returned.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } catch (Exception ex) {
                }
                return drawable;
            }
        };
        Spanned spanned = Html.fromHtml(bodyContent, imageGetter, null);
        textView.setText(spanned);
    }


    /**
     * 播放微信语音
     *
     * @param url
     * @param clickView
     * @param clickText
     */
    public void play(final int mode, final TextView clickView, final String url, final String clickText) {
        try {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            final String localPath = StorageUtil.getVideoDir() + fileName;
            final File file = new File(localPath);
            // An existing file is played at once; otherwise playback starts only after a
            // successful download, and a failed one deletes the partial file.
            if (!file.exists()) {
                //文件不存在 去请求微信接口 获取微信语音
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return download((Void[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        finish((Boolean) o);
                    }

                    protected Boolean download(Void... args) {
                        try {
                            CommonUtil.logInfo("msg", "语音下载url:  " + url);
                            HttpManager.downloadFile(url, localPath);
                            return true;
                        } catch (Throwable t) {
                            ToastHelper.showToastCentered(context, "语音下载失败，请重试！");
                            CommonUtil.logError("微信语音下载出错", t);
                            StorageUtil.deleteRecursively(file);
                            return false;
                        }
                    }

                    protected void finish(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            startPlaying(mode, clickView, localPath, clickText);
                        }
                    }
                };
                task.execute(new Void[0]);
            } else {
                startPlaying(mode, clickView, localPath, clickText);
            }
        } catch (Exception e) {
            CommonUtil.logError("播放微信语音出错！", e);
        }
    }

    /**
     * Begins playback of a local file, or stops the current clip when the same file is requested
     * again.
     */
    private void startPlaying(final int mode, final TextView clickView, String localPath, final String clickText) {
        try {
            CommonUtil.logInfo("msg", "播放语音localPath:  " + localPath + "  curPath:" + currentPath);
            // Whatever happens next, the running clip's animation is stopped and its view reset to
            // the idle frame.
            if (player.isPlaying()) {
                if(progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                //正在播放
                if (textView != null) {
                    showFrame(2);
                }
                // Same path while playing means toggle off; a finished clip is no longer playing,
                // so requesting it again replays it from the start.
                if (localPath.equals(currentPath)) {
                    player.stop();
                    return;
                }

            }
            currentPath = localPath;
            currentText = clickText;
            // reset() returns the player to idle so a new data source can be set; prepare() is
            // synchronous and blocks until the local file is ready.
            player.reset();
            player.setDataSource(currentPath);
            player.prepare();
            player.start();

            // Mode, view and frame index are switched only after start succeeds, so a failed
            // prepare leaves them on the previous clip.
            VoicePlayer.this.mode = mode;
            textView = clickView;
            frameIndex = 0;
            progressTimer = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_PROGRESS);
                }
            };
            // First tick at once, then every 500 ms, so the icon steps through all three frames
            // every 1.5 s.
            CommonUtil.getTimer().schedule(progressTimer, 0, 500);
        } catch (Exception ex) {
            ToastHelper.showToastCentered(context, "语音播放失败，请重试！");
            // A file that cannot be played is deleted so the next call downloads it afresh.
            StorageUtil.deleteRecursively(new File(localPath));
            CommonUtil.logError("播放微信语音出错！", ex);
        }
    }

    /**
     * Cancels the animation timer, then stops and releases the MediaPlayer and clears the field.
     */
    public void stop(){
        if(progressTimer != null){
            progressTimer.cancel();
            progressTimer = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

    }
}
