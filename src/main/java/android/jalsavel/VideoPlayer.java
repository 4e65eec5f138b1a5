/*
 * Plays a video given by URL in an external viewer, caching it on local storage first. The local
 * name is the URL segment after the last slash, placed in the storage video directory. If that
 * file exists it is opened at once; otherwise an AsyncTask downloads it in the background and
 * opens it on completion. Only a successful download leads to playback.
 */
package android.jalsavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.StorageUtil;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public class VideoPlayer {
    private Context context;

    public VideoPlayer(Context context) {
        this.context = context;
    }

    public void playVideo(String url) {
        try {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            final String localPath = StorageUtil.getVideoDir() + fileName;
            final File file = new File(localPath);
            if (!file.exists()) {
                ToastHelper.showToastCentered(context, "视频下载中，请稍后...");
                //文件不存在 去请求微信接口 获取微信视频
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
                            HttpManager.downloadFile(url, localPath);
                            return true;
                        } catch (Throwable t) {
                            ToastHelper.showToastCentered(context, "视频下载失败，请重试！");
                            CommonUtil.logError("微信视频下载出错", t);
                            // Removing the partly written file keeps the exists() check from
                            // treating it as cached on the next call.
                            StorageUtil.deleteRecursively(file);
                            return false;
                        }
                    }

                    protected void finish(Boolean result) {
                        super.onPostExecute(result);
                        // Runs on the main thread after the download; on false the failure was
                        // already reported.
                        if (result) {
                            openVideo(localPath);
                        }
                    }
                };
                task.execute(new Void[0]);
            } else {
                openVideo(localPath);
            }
        } catch (Exception e) {
            CommonUtil.logError("播放微信视频出错！", e);
        }
    }

    private void openVideo(String url) {
        try {
            CommonUtil.logInfo("msg", "播放视频 url:" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path becomes a file URI typed as MP4 so the system picks a video app; context
            // must be an Activity for the cast below.
            intent.setDataAndType(Uri.parse("file://" + url), "video/mp4");
            ((Activity) context).startActivity(intent);
        } catch (Exception ex) {
            ToastHelper.showToastCentered(context, "视频播放失败！");
            CommonUtil.logError("播放微信视频出错！", ex);
        }
    }


}
