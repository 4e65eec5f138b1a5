package android.jalsavel.alert;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动工具辅助类。
 */
public class VibratorHelper {

    /**
     * 震动一段时间
     *
     * @param context
     * @param milliseconds 震动时长（毫秒）
     */
    public static void vibrate(Context context, long milliseconds) {
        // Needs the VIBRATE permission. Vibrates once for the given milliseconds.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//需要震动权限。
        vibrator.vibrate(milliseconds);
    }

    /**
     * 震动形式。
     *
     * @param context
     * @param pattern 震动形式，如震100ms，停100ms，震100ms，停400ms等等
     * @param repeat  是否循环。
     */
    public static void vibratePattern(Context context, long[] pattern, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//需要震动权限。
        // The second argument is the index to loop from, or -1 for a single run. With repeat,
        // looping restarts at pattern[1], so pattern[0], the initial delay, is used only once.
        vibrator.vibrate(pattern, repeat ? 1 : -1);
    }
}
