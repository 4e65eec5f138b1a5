package android.jalsavel.util;

import android.app.Activity;
import android.comm.constant.AndroidConstant;
import android.comm.util.SharedPrefsUtil;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.jalsavel.R;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 界面跳转、尺寸换算、图片处理、广播等静态工具。
 * 所有界面都从 getIntent().getSerializableExtra("data") 读取参数，广播接收者也从 "data" 读取，
 * 所以这里的跳转、返回结果和广播方法都把传入的 Map 放在 extra "data" 里；Map 为 null 时不放。
 */
public class AppUtil {

	private static final String TAG = "AppUtil";

	/** 参数统一放在这个 extra 里 */
	private static final String EXTRA_DATA = "data";

	/**
	 * startActivityForResultWithData 使用的请求码。各界面的 onActivityResult 按 resultCode 区分结果，
	 * 这里只需避开 WeixinDialogPage 自用的 300（选图）和 400（拍照）。
	 */
	private static final int REQUEST_CODE_DATA = 1;

	/** 各字号档位（设置项 "wordSize" 1..5）对应的聊天文字大小，单位 sp */
	private static final int[] WORD_SIZES = {14, 16, 18, 20, 22};

	/** 动态口令：30 秒一个时间片，6 位数字 */
	private static final int DYNAMIC_PASSWORD_STEP = 30;
	private static final int DYNAMIC_PASSWORD_DIGITS = 6;

	/**
	 * 打开界面，参数放在 "data" 里。context 不是 Activity 时加 FLAG_ACTIVITY_NEW_TASK。
	 */
	public static void startActivityWithData(Context context, Map<String, ?> data, Class<?> clazz) {
		context.startActivity(buildIntent(context, data, clazz));
	}

	/**
	 * 以 startActivityForResult 打开界面，结果回到 context 所在 Activity 的 onActivityResult（按 resultCode 区分）。
	 * context 不是 Activity 时只能普通打开。
	 */
	public static void startActivityForResultWithData(Context context, Map<String, ?> data, Class<?> clazz) {
		Intent intent = buildIntent(context, data, clazz);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE_DATA);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 打开界面并加上给定的 Intent flags（如 262144 = FLAG_ACTIVITY_NO_USER_ACTION）。
	 */
	public static void startActivityWithFlags(Context context, Map<String, ?> data, List<Integer> flags, Class<?> clazz) {
		Intent intent = buildIntent(context, data, clazz);
		if (flags != null) {
			for (Integer flag : flags) {
				if (flag != null) {
					intent.addFlags(flag.intValue());
				}
			}
		}
		context.startActivity(intent);
	}

	/**
	 * 回到已在栈中的界面（CLEAR_TOP + SINGLE_TOP）：它上面的界面都关闭，参数经 onNewIntent 送达；
	 * 不在栈中时新建。
	 */
	public static void startActivityClearTop(Context context, Map<String, ?> data, Class<?> clazz) {
		Intent intent = buildIntent(context, data, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * 设置返回结果（参数放在 "data" 里）并关闭界面。
	 */
	public static void finishActivityWithResult(Activity activity, Map<String, ?> data, int resultCode) {
		Intent intent = new Intent();
		putData(intent, data);
		activity.setResult(resultCode, intent);
		activity.finish();
	}

	/**
	 * 发送本应用内的广播，参数放在 "data" 里。
	 */
	public static void sendBroadcastWithData(Context context, String action, Map<String, ?> data) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		putData(intent, data);
		context.sendBroadcast(intent);
	}

	private static Intent buildIntent(Context context, Map<String, ?> data, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		putData(intent, data);
		return intent;
	}

	private static void putData(Intent intent, Map<String, ?> data) {
		if (data == null) {
			return;
		}
		Serializable value = data instanceof Serializable ? (Serializable) data : new HashMap<String, Object>(data);
		intent.putExtra(EXTRA_DATA, value);
	}

	/**
	 * dp 转 px。
	 */
	public static int dpToPx(Context context, float dp) {
		return CommonUtil.dpToPx(context, dp);
	}

	/**
	 * 弹出菜单（PopupMenu 的 SimpleAdapter 读 "title"、"icon"）的一项。
	 */
	public static Map<String, Object> buildIconItem(String title, int iconRes) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", title);
		item.put("icon", iconRes);
		return item;
	}

	/**
	 * ImageLoader 显示参数：加载中、地址为空和失败时都显示占位图，内存和磁盘缓存。
	 */
	public static DisplayImageOptions createImageOptions(int placeholderRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 按目标宽高取 2 的幂作采样率解码本地图片，宽高都不小于目标尺寸时才缩小。文件无法解码时返回 null。
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (options.outWidth > 0 && options.outHeight > 0) {
			while ((options.outWidth / (sampleSize * 2)) >= reqWidth
					&& (options.outHeight / (sampleSize * 2)) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeSampledBitmap " + path, e);
			return null;
		}
	}

	/**
	 * 照片 EXIF 里记录的旋转角度（0、90、180、270），读不到时为 0。
	 */
	public static int getExifRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.w(TAG, "getExifRotation " + path, e);
			return 0;
		}
	}

	/**
	 * 顺时针旋转图片；生成了新图时回收原图。bitmap 为 null 或角度为 0 时原样返回。
	 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "rotateBitmap", e);
			return bitmap;
		}
	}

	/**
	 * 打开拨号界面并填好号码（不直接呼出，无需拨号权限）。
	 */
	public static void dialPhone(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "dialPhone: no dialer", e);
		}
	}

	/**
	 * 打开系统的无线和网络设置。
	 */
	public static void openWirelessSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(intent.getFlags()));
		}
	}

	/**
	 * 客户端版本号，与登录时上报的 curVersion 相同。
	 */
	public static String getAppVersionName(Context context) {
		return context.getString(R.string.app_versionName);
	}

	/**
	 * 聊天文字大小（sp），按系统设置里的字号档位 "wordSize"（1 微小 .. 5 超大，默认 2 正常）。
	 */
	public static int getWordSize(Context context) {
		int level = SharedPrefsUtil.getValue(context, AndroidConstant.WORDSIZE, AndroidConstant.WORDSIZE_NORMAL);
		if (level < AndroidConstant.WORDSIZE_SMALL || level > AndroidConstant.WORDSIZE_XXLARGE) {
			level = AndroidConstant.WORDSIZE_NORMAL;
		}
		return WORD_SIZES[level - 1];
	}

	/**
	 * 用绑定的口令密钥算出当前的动态口令：基于时间的一次性口令（RFC 6238，HMAC-SHA1，30 秒，6 位）。
	 * 密钥按 Base32 解析，不是合法 Base32 时按 UTF-8 字节使用。
	 */
	public static String getDynamicPassword(Context context, String dynamicKey) {
		byte[] key = base32Bytes(dynamicKey);
		if (key == null) {
			key = dynamicKey.getBytes(Charset.forName("UTF-8"));
		}
		long counter = System.currentTimeMillis() / 1000L / DYNAMIC_PASSWORD_STEP;
		byte[] message = new byte[8];
		for (int i = 7; i >= 0; i--) {
			message[i] = (byte) (counter & 0xff);
			counter >>>= 8;
		}
		byte[] hash;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			hash = mac.doFinal(message);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("HmacSHA1 unavailable", e);
		}
		int offset = hash[hash.length - 1] & 0x0f;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		int otp = binary % (int) Math.pow(10, DYNAMIC_PASSWORD_DIGITS);
		StringBuilder sb = new StringBuilder(Integer.toString(otp));
		while (sb.length() < DYNAMIC_PASSWORD_DIGITS) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/** RFC 4648 Base32（忽略空格、连字符和末尾的 '='，不分大小写）；含其他字符时返回 null */
	private static byte[] base32Bytes(String text) {
		String s = text.replace(" ", "").replace("-", "").toUpperCase();
		while (s.endsWith("=")) {
			s = s.substring(0, s.length() - 1);
		}
		if (s.length() == 0) {
			return null;
		}
		byte[] out = new byte[s.length() * 5 / 8];
		int buffer = 0, bits = 0, index = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int value;
			if (c >= 'A' && c <= 'Z') {
				value = c - 'A';
			} else if (c >= '2' && c <= '7') {
				value = c - '2' + 26;
			} else {
				return null;
			}
			buffer = (buffer << 5) | value;
			bits += 5;
			if (bits >= 8) {
				bits -= 8;
				if (index < out.length) {
					out[index++] = (byte) (buffer >> bits);
				}
				buffer &= (1 << bits) - 1;
			}
		}
		return out.length > 0 ? out : null;
	}

	/** 用内置网页窗口（WebActivity）打开链接 */
	public static void openUrl(Context context, String url) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("url", url);
		startActivityWithData(context, data, android.jalsavel.zap.activity.WebActivity.class);
	}

	/** 圆角图片，radius 为圆角半径（像素） */
	public static Bitmap toRoundedCorners(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(output);
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
