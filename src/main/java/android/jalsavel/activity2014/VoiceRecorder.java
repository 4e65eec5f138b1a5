/*
 * Records microphone audio as AMR-NB files through one shared MediaRecorder, held by a lazily
 * created singleton. One startRecord variant makes a timestamped file, polls the amplitude every
 * 100 ms into the given handler, stops itself after 60 seconds and reports the file path through a
 * callback. The other variant records to a path the caller chooses and leaves stopping and
 * amplitude reads to the caller. The recording flag blocks overlapping starts, and stopRecord
 * releases the recorder, cancels polling, delivers the path and clears the flag.
 */
package android.jalsavel.activity2014;

import android.app.Activity;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ResultCallback;
import android.jalsavel.util.StorageUtil;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音工具类
 * 
 */
public class VoiceRecorder {

	private static VoiceRecorder instance;
	private boolean recording = false;
	private TimerTask timerTask;
	private String filePath;
	private MediaRecorder recorder;
	private ResultCallback callback;

	private VoiceRecorder() {
	}

	public static synchronized VoiceRecorder getInstance() {
		if (instance == null) {
			instance = new VoiceRecorder();
		}
		return instance;
	}

	/**
	 * 开始录音，并开始获取音量大小
	 */
	public synchronized void startRecord(final Activity activity, final MainHandler handler, ResultCallback callback) {
		// The flag is set before any setup, so a second call while starting or recording returns
		// at once; every failure path below must clear it again, either through stopRecord or
		// directly.
		if (!recording) {
			this.callback = callback;
			recording = true;
		} else {
			return;
		}
		
		try {

			filePath = StorageUtil.getVideoDir() + System.currentTimeMillis() + ".amr";

			if (recorder != null) {
				recorder = null;
			}

			if (recording) {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 话筒
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// .amr
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 音频格式

				File aFile = new File(filePath);
				if (aFile.exists()) {
					aFile.delete();
				}

				StorageUtil.ensureFileExists(aFile);
				recorder.setOutputFile(filePath);
				
				try {
					recorder.prepare();
				} catch (IOException e) {
					CommonUtil.logError("开始录音 prepare", e);
					// Clearing the stored callback first keeps stopRecord from also reporting
					// success; the failure goes to the callback parameter instead.
					this.callback = null;
					callback.onFailure(e);
					stopRecord();
					return;
				}

				try {
					recorder.start();
				} catch (Exception e) {
					CommonUtil.logError("开始录音 setOutputFile", e);
					this.callback = null;
					callback.onFailure(e);
					stopRecord();
					return;
				}

				Timer timer = CommonUtil.getTimer();
				timer.purge();
				// A task still scheduled from an earlier start is not scheduled a second time.
				if (timerTask == null) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							try {
								// Once recording stops or the recorder is gone, the task cancels
								// itself, so polling does not outlive the recording.
								if (recording&&recorder!=null) {
									if (recorder != null) {
										// getMaxAmplitude returns the peak since its previous
										// call; values above 1 are divided by five, so a peak of
										// 1000 is sent as 200 in a message with code 201.
										int lastBMean=recorder.getMaxAmplitude();
										CommonUtil.logInfo("","lastBMean  11111: "+lastBMean);
										if(lastBMean>1){
											lastBMean=lastBMean/5;
										}
										CommonUtil.logInfo("","lastBMean  22222 : "+lastBMean);
										handler.sendMessage(handler.obtainMessage(201, lastBMean));
									}
								} else {
									// 如果结束录音，则该任务取消
									cancel();
									timerTask = null;
								}
							} catch (Throwable e) {
								CommonUtil.logError("开始录音 startRecordAndFile", e);
							}
						}
					};
					// Runs first at once, then every 100 ms.
					timer.schedule(timerTask, new Date(), 100);
				}
				
				// 大于最大时长,正常为60秒
				final MediaRecorder started = recorder;
				// new Handler() binds to the calling thread's Looper, so the caller must be on a
				// thread that has one. Comparing with the recorder captured at start keeps this
				// timeout from stopping a later recording.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (recorder == started) {
							stopRecord();
						}
					}
				}, 60 * 1000);
			}
		} catch (Throwable e) {
			CommonUtil.logError("开始录音", e);
			// stopRecord returns early without a recorder, so in that case the flag is cleared
			// here.
			if (recorder == null) {
				recording = false;
			}
			this.callback = null;
			callback.onFailure(e);
			File aFile = new File(filePath);
			if (aFile != null && aFile.exists()) {
				aFile.delete();
			}
			stopRecord();
		}

	}

	/**
	 * 录音到指定的文件（AMR-NB），由调用者自己停止（stopRecord）并读取音量（getAmplitude）。
	 * 已经在录音时什么也不做；无法开始时提示并删除文件。
	 */
	public synchronized void startRecord(String path, Activity activity) {
		if (recording) {
			return;
		}
		recording = true;
		// With no callback, stopRecord only releases the recorder and reports nothing.
		callback = null;
		filePath = path;
		try {
			File aFile = new File(filePath);
			if (aFile.exists()) {
				aFile.delete();
			}
			StorageUtil.ensureFileExists(aFile);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 话筒
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// .amr
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 音频格式
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Throwable e) {
			CommonUtil.logError("开始录音 " + filePath, e);
			// Same cleanup split as the other variant: stopRecord when a recorder exists,
			// otherwise the flag is reset directly.
			if (recorder != null) {
				stopRecord();
			} else {
				recording = false;
			}
			new File(filePath).delete();
			if (activity != null && !activity.isFinishing()) {
				ToastHelper.showToast(activity, "无法录音，请检查麦克风权限");
			}
		}
	}

	/**
	 * 当前音量等级：上次取值以来的最大振幅除以 2700，约 0~12；没有在录音时为 0。
	 */
	public double getAmplitude() {
		// Reading the field once means a stopRecord that nulls it between the check and the call
		// cannot cause a null dereference.
		MediaRecorder current = recorder;
		if (!recording || current == null) {
			return 0;
		}
		try {
			// A peak of 13500 gives 5.0, and the 16-bit maximum 32767 gives about 12.1.
			return current.getMaxAmplitude() / 2700.0;
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (recorder == null || !recording) {
			return;
		}

		try {
			if (recorder != null) {
				try {
					// MediaRecorder.stop throws when no data was captured, for instance when it is
					// stopped right after start; the error is ignored so reset and release still
					// run.
					recorder.stop();
				} catch (Exception e) {
				}
				recorder.reset();
				recorder.release();
				recorder = null;
			}

			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		} catch (Throwable e) {
			CommonUtil.logError("停止录音", e);
		} finally {
			// The nested finally clears the flag even if the callback throws, and the callback is
			// dropped after one delivery.
			try {
				// 返回录音文件及执行结果
				if (callback != null) {
					callback.onSuccess(filePath);
					callback = null;
				}
			} catch (Throwable e) {
				CommonUtil.logError("录音返回", e);
			} finally {
				recording = false;
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Changes only the flag, without touching the recorder or the timer.
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;
	}

}
