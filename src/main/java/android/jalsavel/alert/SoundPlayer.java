/*
 * Plays short alert sounds chosen by an event key. init must run before play, since it stores the
 * Context, creates the MediaPlayer and fills the key-to-sound map from preferences, with bundled
 * raw sounds as defaults. play checks the per-event on/off preference and resolves the stored
 * value to a raw resource or a Uri. It then plays the sound once on the music stream unless that
 * stream is at volume zero.
 */
package android.jalsavel.alert;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

public class SoundPlayer {

    /**
     * Notification ringtones, loaded on the first init only and shared statically.
     */
    public static List<Ringtone> ringtones;
    private static SoundPlayer instance;
    private HashMap<String, String> soundUris;
    private MediaPlayer mediaPlayer;
    private Context context;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // A later init releases the old player first. The map, however, is filled only once, so
        // later changes reach it only through setSoundUri.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = new MediaPlayer();
        if (ringtones == null) {
            ringtones = CommonUtil.listRingtones(context, RingtoneManager.TYPE_NOTIFICATION);
        }
        if (soundUris == null) {
            soundUris = new HashMap<String, String>();
            setSoundUri("newViMsg", SharedPrefsUtil.getValue(context, "sas_newMessageUri", CommonUtil.toStr(R.raw.sound001)));
            setSoundUri("newVi", SharedPrefsUtil.getValue(context, "sas_newVisitorUri", CommonUtil.toStr(R.raw.sound001)));
            setSoundUri("newDia", SharedPrefsUtil.getValue(context, "sas_newDialogUri", CommonUtil.toStr(R.raw.sound002)));
            setSoundUri("newTraDia", SharedPrefsUtil.getValue(context, "sas_newTransDialogUri", CommonUtil.toStr(R.raw.sound003)));
            setSoundUri("newCollMsg", SharedPrefsUtil.getValue(context, "sas_newColleagueMessageUri", CommonUtil.toStr(R.raw.sound005)));
        }
    }

    /**
     * 播放提醒音。
     *
     * @param key
     */
    public void play(String key) {
        // 根据不同的key，判断是否需要播放提醒音。
        boolean isPlay = true;
        // Only these three keys have an off switch; newVi and newTraDia always play.
        if ("newDia".equals(key)) {//新增会话。
            isPlay = SharedPrefsUtil.getValue(context, "sas_newDialog", true);
        } else if ("newViMsg".equals(key)) {//访客新消息
            isPlay = SharedPrefsUtil.getValue(context, "sas_newMessage", true);
        } else if ("newCollMsg".equals(key)) {//同事新消息
            isPlay = SharedPrefsUtil.getValue(context, "sas_newColleagueMessage", true);
        }
        if (!isPlay) {
            return;
        }
        String value = soundUris.get(key);
        CommonUtil.logInfo("oc", "播放声音 key:" + key + "  value:" + value);
        if (CommonUtil.isEmpty(value)) {
            return;
        }
        // A nonzero result is taken as a raw resource id, as with the stored defaults. A value
        // that yields 0 is parsed as a Uri for a custom sound.
        int media = CommonUtil.intValueOfObject(value);
        try {
            // reset returns the player to idle, so setDataSource is allowed after an earlier
            // playback.
            mediaPlayer.reset();
            if (media != 0) {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(media);
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed once the player has taken its data source,
                    // including when setDataSource throws.
                    afd.close();
                }
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(value));// 自定义音乐
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {// 静音模式，会返回0，用于处理静音。
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            CommonUtil.logError("播放提示音出错！", e);
        }
    }

    /**
     * Replaces the map entry only. init must have run first, because the map is null before it.
     */
    public void setSoundUri(String key, String value) {
        CommonUtil.logInfo("oc", "设置播放声音 key:" + key + "  data:" + value);
        this.soundUris.put(key, value);
    }
}
