/*
 * Stand-in for the vendor voice-activity detector com.kst.VoiceDetector.VoiceDetector, written
 * from this project's callers (zap/LoginActivity, activity/setting/VoiceprintEditeActivity):
 * an energy-threshold detector over 16-bit mono PCM that cuts out the spoken part of a recording.
 */
package com.kst.VoiceDetector;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音端点检测。用法：CreateVoiceDetector 得到句柄，设超时和采样率，录音时逐块
 * AddVoiceSamples，返回 4 表示说话已结束（或超时）；然后 GetVoiceBuffer 取出有声段
 * （16 位小端 PCM 字节），最后 DestroyVoiceDetector。
 * <p>
 * 判断方法：把样本切成 20ms 一帧，帧的平均绝对幅度高于门限即为有声。门限取
 * 固定下限与“背景噪声估计 × 3”中的较大者，背景噪声在未说话的帧上滑动平均得到。
 * 连续 60ms 有声算开始说话（往前多留 200ms），开始后连续 800ms 无声算说完（往后多留 200ms）。
 */
public class VoiceDetector {

	/** 句柄无效或参数错误 */
	private static final int STATUS_ERROR = 0;
	/** 还没有检测到说话 */
	private static final int STATUS_WAITING = 1;
	/** 正在说话 */
	private static final int STATUS_SPEAKING = 2;
	/** 说话已结束或已到超时 */
	private static final int STATUS_FINISHED = 4;

	private static final int MIN_THRESHOLD = 600;
	private static final int NOISE_FACTOR = 3;
	private static final int FRAME_MS = 20;
	private static final int START_MS = 60;
	private static final int END_SILENCE_MS = 800;
	private static final int MARGIN_MS = 200;

	private static final Map<Integer, Detector> DETECTORS = new HashMap<Integer, Detector>();
	private static int nextHandle = 1;

	private VoiceDetector() {
	}

	/** 新建一个检测器，返回句柄（大于 0） */
	public static synchronized int CreateVoiceDetector() {
		int handle = nextHandle++;
		DETECTORS.put(handle, new Detector());
		return handle;
	}

	/** 释放句柄对应的检测器 */
	public static synchronized void DestroyVoiceDetector(int handle) {
		DETECTORS.remove(handle);
	}

	/** 最长录音秒数，到时即结束；0 表示不限 */
	public static synchronized void SetTimeout(int handle, int seconds) {
		Detector d = DETECTORS.get(handle);
		if (d != null) {
			d.timeoutSeconds = Math.max(0, seconds);
		}
	}

	/** 输入样本的采样率（Hz） */
	public static synchronized void SetSampleRate(int handle, int sampleRate) {
		Detector d = DETECTORS.get(handle);
		if (d != null && sampleRate > 0) {
			d.sampleRate = sampleRate;
		}
	}

	/**
	 * 送入一块样本（只取前 length 个）。
	 *
	 * @return 0 出错，1 尚未说话，2 正在说话，4 已结束
	 */
	public static synchronized int AddVoiceSamples(int handle, short[] samples, int length) {
		Detector d = DETECTORS.get(handle);
		if (d == null || samples == null || length < 0) {
			return STATUS_ERROR;
		}
		return d.add(samples, Math.min(length, samples.length));
	}

	/** 最近一次送入的那块样本的平均绝对幅度（0..32767），可用作音量 */
	public static synchronized int GetLastBufferMean(int handle) {
		Detector d = DETECTORS.get(handle);
		return d == null ? 0 : d.lastBufferMean;
	}

	/** 取出检测到的有声段，16 位小端 PCM；没有检测到说话时为空数组 */
	public static synchronized byte[] GetVoiceBuffer(int handle) {
		Detector d = DETECTORS.get(handle);
		return d == null ? new byte[0] : d.voiceBytes();
	}

	/** 一个检测器的状态 */
	private static final class Detector {
		int sampleRate = 8000;
		int timeoutSeconds;

		short[] data = new short[8000];
		int size;

		int lastBufferMean;
		double noiseLevel = -1;

		/** 当前这一帧已累积的样本 */
		int frameFill;
		long frameSum;

		int voicedRunFrames;
		int silentRunFrames;
		boolean speaking;
		boolean finished;
		int voiceStart = -1;
		int voiceEnd = -1;
		/** 最后一个有声帧的结束位置 */
		int lastVoicedEnd;

		int samplesPerMs(int ms) {
			return (int) ((long) sampleRate * ms / 1000);
		}

		int add(short[] samples, int length) {
			long sum = 0;
			for (int i = 0; i < length; i++) {
				sum += Math.abs((int) samples[i]);
			}
			lastBufferMean = length == 0 ? 0 : (int) (sum / length);
			if (finished) {
				return STATUS_FINISHED;
			}

			int frameSize = Math.max(1, samplesPerMs(FRAME_MS));
			for (int i = 0; i < length && !finished; i++) {
				append(samples[i]);
				frameSum += Math.abs((int) samples[i]);
				frameFill++;
				if (frameFill == frameSize) {
					onFrame((int) (frameSum / frameSize), frameSize);
					frameFill = 0;
					frameSum = 0;
				}
				if (!finished && timeoutSeconds > 0 && size >= (long) timeoutSeconds * sampleRate) {
					finish(speaking ? size : -1);
				}
			}
			if (finished) {
				return STATUS_FINISHED;
			}
			return speaking ? STATUS_SPEAKING : STATUS_WAITING;
		}

		private void onFrame(int mean, int frameSize) {
			int threshold = MIN_THRESHOLD;
			if (noiseLevel >= 0) {
				threshold = (int) Math.max(MIN_THRESHOLD, noiseLevel * NOISE_FACTOR);
			}
			boolean voiced = mean > threshold;
			int framesToStart = Math.max(1, START_MS / FRAME_MS);
			int framesToEnd = Math.max(1, END_SILENCE_MS / FRAME_MS);

			if (voiced) {
				voicedRunFrames++;
				silentRunFrames = 0;
				lastVoicedEnd = size;
				if (!speaking && voicedRunFrames >= framesToStart) {
					speaking = true;
					int runStart = size - voicedRunFrames * frameSize;
					voiceStart = Math.max(0, runStart - samplesPerMs(MARGIN_MS));
				}
			} else {
				voicedRunFrames = 0;
				silentRunFrames++;
				// 只用无声帧更新背景噪声
				noiseLevel = noiseLevel < 0 ? mean : noiseLevel * 0.9 + mean * 0.1;
				if (speaking && silentRunFrames >= framesToEnd) {
					finish(Math.min(size, lastVoicedEnd + samplesPerMs(MARGIN_MS)));
				}
			}
		}

		/** @param end 有声段结束位置；-1 表示没有有声段 */
		private void finish(int end) {
			finished = true;
			speaking = false;
			voiceEnd = end;
			if (end < 0) {
				voiceStart = -1;
			}
		}

		private void append(short sample) {
			if (size == data.length) {
				short[] bigger = new short[data.length * 2];
				System.arraycopy(data, 0, bigger, 0, size);
				data = bigger;
			}
			data[size++] = sample;
		}

		byte[] voiceBytes() {
			if (voiceStart < 0) {
				return new byte[0];
			}
			int end = voiceEnd >= 0 ? voiceEnd : size;
			int count = Math.max(0, end - voiceStart);
			byte[] out = new byte[count * 2];
			for (int i = 0; i < count; i++) {
				short s = data[voiceStart + i];
				out[2 * i] = (byte) (s & 0xFF);
				out[2 * i + 1] = (byte) ((s >> 8) & 0xFF);
			}
			return out;
		}
	}
}
