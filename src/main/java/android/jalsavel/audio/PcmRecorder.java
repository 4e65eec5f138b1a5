package android.jalsavel.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * 单声道 PCM 录音（包装 AudioRecord），供声纹登录和声纹注册按块读取采样。
 * <p>
 * 用法：init → isInitialized 检查 → start → 反复 read → stop → release。init 失败（没有录音权限、
 * 麦克风被占用、参数不支持）时 isInitialized 为 false，可以再 init 一次重试。
 */
public class PcmRecorder {

	private volatile AudioRecord audioRecord;
	private volatile boolean recording;

	/**
	 * 创建录音对象。
	 *
	 * @param audioSource   录音来源（MediaRecorder.AudioSource，如 MIC）
	 * @param bitsPerSample 每个采样的位数：16 或 8
	 * @param sampleRate    采样率（Hz）
	 * @param bufferSize    内部缓冲区的最小字节数（一般为 AudioRecord.getMinBufferSize 的结果）
	 * @param periodMs      一次读取周期的毫秒数；内部缓冲区至少能存两个周期的采样
	 */
	public synchronized void init(int audioSource, int bitsPerSample, int sampleRate, int bufferSize, int periodMs) {
		release();
		int encoding = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bytesPerSample = bitsPerSample == 8 ? 1 : 2;
		int periodBytes = sampleRate * Math.max(periodMs, 0) / 1000 * bytesPerSample;
		int size = Math.max(bufferSize, periodBytes * 2);
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
		if (minSize > 0) {
			size = Math.max(size, minSize);
		}
		try {
			AudioRecord record = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding, size);
			if (record.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord = record;
			} else {
				record.release();
			}
		} catch (RuntimeException e) {
			// 参数不支持或没有录音权限
			audioRecord = null;
		}
	}

	/**
	 * 最近一次 init 是否成功。
	 */
	public synchronized boolean isInitialized() {
		return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	/**
	 * 开始录音；没有初始化成功时抛 IllegalStateException。
	 */
	public synchronized void start() {
		if (!isInitialized()) {
			throw new IllegalStateException("录音没有初始化");
		}
		audioRecord.startRecording();
		recording = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
		if (!recording) {
			throw new IllegalStateException("录音无法开始");
		}
	}

	/**
	 * 读满 buffer（阻塞），返回读到的采样数；出错时为负数（AudioRecord 的错误码），没有在录音时为 -1。
	 */
	public int read(short[] buffer) {
		AudioRecord record = audioRecord;
		if (record == null || !recording) {
			return -1;
		}
		int total = 0;
		while (total < buffer.length) {
			int n = record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT
					? read8Bit(record, buffer, total, buffer.length - total)
					: record.read(buffer, total, buffer.length - total);
			if (n < 0) {
				return total > 0 ? total : n;
			}
			if (n == 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	/**
	 * 按 8 位无符号采样读取，换算成 16 位有符号采样写入 buffer，返回读到的采样数或错误码。
	 */
	private static int read8Bit(AudioRecord record, short[] buffer, int offset, int count) {
		byte[] bytes = new byte[count];
		int n = record.read(bytes, 0, count);
		for (int i = 0; i < n; i++) {
			buffer[offset + i] = (short) (((bytes[i] & 0xFF) - 128) << 8);
		}
		return n;
	}

	/**
	 * 停止录音；没有在录音时什么也不做。
	 */
	public synchronized void stop() {
		if (audioRecord != null && recording) {
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				// 已经停止
			}
		}
		recording = false;
	}

	/**
	 * 释放录音对象，之后要重新 init 才能再用。
	 */
	public synchronized void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
