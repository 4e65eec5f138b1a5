package android.jalsavel.ui;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的MultipartEntity：写出时把已写字节数报告给ProgressListener。
 */
public class ProgressMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public ProgressMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(listener == null ? outstream : new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}

	public interface ProgressListener {
		/** 上传内容的总字节数 */
		void setTotalSize(long totalSize);

		/** 已上传的字节数 */
		void transferred(long num);
	}
}
