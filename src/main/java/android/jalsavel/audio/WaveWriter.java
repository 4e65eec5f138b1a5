package android.jalsavel.audio;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 把 G.711 A-law 编码的语音（ShortCodec.encodeAll 的结果，每个采样一个字节）写成 WAV 文件：
 * 8000 Hz、单声道、8 位 A-law（WAVE 格式号 6）。声纹登录和声纹注册上传的录音文件就是它。
 * <p>
 * 构造时建立（或清空）文件并写入占位的文件头，write 依次追加数据，close 时补上文件头里的长度。
 */
public class WaveWriter {

	private static final int SAMPLE_RATE = 8000;
	private static final short CHANNELS = 1;
	private static final short BITS_PER_SAMPLE = 8;
	private static final short FORMAT_ALAW = 6;
	/** RIFF(12) + fmt(8+18) + fact(8+4) + data 头(8) */
	private static final int HEADER_SIZE = 58;

	private final File file;
	private RandomAccessFile out;
	private long dataSize;

	/**
	 * @param context 相对路径按应用的 files 目录解析
	 * @param path    输出文件路径；已有的文件会被覆盖，缺少的目录会被建立
	 */
	public WaveWriter(Context context, String path) throws IOException {
		File target = new File(path);
		if (!target.isAbsolute() && context != null) {
			target = new File(context.getFilesDir(), path);
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		this.file = target;
		this.out = new RandomAccessFile(target, "rw");
		out.setLength(0);
		writeHeader();
	}

	/**
	 * 输出文件。
	 */
	public File getFile() {
		return file;
	}

	/**
	 * 追加 A-law 数据（每个字节一个采样）。
	 */
	public synchronized void write(byte[] data) throws IOException {
		write(data, 0, data.length);
	}

	public synchronized void write(byte[] data, int offset, int length) throws IOException {
		if (out == null) {
			throw new IOException("文件已关闭");
		}
		out.write(data, offset, length);
		dataSize += length;
	}

	/**
	 * 补全文件头并关闭文件；可以重复调用。
	 */
	public synchronized void close() throws IOException {
		if (out == null) {
			return;
		}
		try {
			// RIFF 块的长度必须是偶数，数据为奇数个字节时补一个 0
			if ((dataSize & 1) == 1) {
				out.write(0);
			}
			out.seek(0);
			writeHeader();
		} finally {
			out.close();
			out = null;
		}
	}

	private void writeHeader() throws IOException {
		long padded = dataSize + (dataSize & 1);
		out.writeBytes("RIFF");
		writeInt(HEADER_SIZE - 8 + padded);
		out.writeBytes("WAVE");
		out.writeBytes("fmt ");
		writeInt(18);
		writeShort(FORMAT_ALAW);
		writeShort(CHANNELS);
		writeInt(SAMPLE_RATE);
		writeInt(SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8);
		writeShort((short) (CHANNELS * BITS_PER_SAMPLE / 8));
		writeShort(BITS_PER_SAMPLE);
		writeShort((short) 0);
		out.writeBytes("fact");
		writeInt(4);
		writeInt(dataSize / CHANNELS);
		out.writeBytes("data");
		writeInt(dataSize);
	}

	/** 小端 32 位 */
	private void writeInt(long value) throws IOException {
		out.write((int) (value & 0xFF));
		out.write((int) ((value >> 8) & 0xFF));
		out.write((int) ((value >> 16) & 0xFF));
		out.write((int) ((value >> 24) & 0xFF));
	}

	/** 小端 16 位 */
	private void writeShort(short value) throws IOException {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}
}
