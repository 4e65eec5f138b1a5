/*
 * XORs the bytes of a file or stream with the repeating key KEY, so applying the same transform
 * twice gives back the original bytes. Each method reads in BUFFER_SIZE chunks and keeps keyCount
 * across chunks. The key position therefore follows the absolute byte offset and does not restart
 * at each chunk.
 */
package android.jalsavel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileXorCipher {
    static final int BUFFER_SIZE = 512;
    /**
     * getBytes() uses the platform default charset, so a non-ASCII key would give different key
     * bytes on different platforms.
     */
    static final byte[] KEY = "".getBytes();

    /**
     * 加密解密文件，同一个密码先加密，再解密，则再现原文
     */
    public static void xorFile(String inputFile, String outputFile) throws Exception {
        FileInputStream in = new FileInputStream(inputFile);
        File output = new File(outputFile);
        // FileOutputStream truncates an existing file, so old content beyond the new length does
        // not survive.
        if (!output.exists()) {
            output.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(output);
        int keyLength = KEY.length;
        byte[] buf = new byte[BUFFER_SIZE];
        int bufLen;
        int keyCount = 0;
        // read returns -1 at end of input, and the last chunk may be shorter than 512 bytes. Only
        // the first bufLen bytes of buf are processed.
        while ((bufLen = in.read(buf)) != -1) {
            for (int j = 0; j < bufLen; j++) {
                buf[j] ^= KEY[keyCount];
                out.write(buf[j]);
                // With a 3-byte key, offsets 0, 1 and 2 use key bytes 0, 1 and 2, and offset 3
                // wraps to key byte 0. Because 512 % 3 = 2, the second chunk starts at key byte 2.
                if (++keyCount == keyLength) {
                    keyCount = 0;
                }
            }
        }
        in.close();
        out.close();
    }

    /**
     * Writes the same output as xorFile and also appends each transformed byte's decimal value to
     * a StringBuffer.
     */
    public static void xorFileDump(String inputFile, String outputFile) throws Exception {
        FileInputStream in = new FileInputStream(inputFile);
        File output = new File(outputFile);
        if (!output.exists()) {
            output.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(output);
        int keyLength = KEY.length;
        byte[] buf = new byte[BUFFER_SIZE];
        int bufLen;
        int keyCount = 0;
        StringBuffer sb = new StringBuffer();
        while ((bufLen = in.read(buf)) != -1) {
            for (int j = 0; j < bufLen; j++) {
                buf[j] ^= KEY[keyCount];
                sb.append(buf[j]);
                out.write(buf[j]);
                if (++keyCount == keyLength) {
                    keyCount = 0;
                }
            }
        }
        in.close();
        out.close();
    }

    /**
     * 解密文件，还原为字符串
     */
    public static String xorFileToString(String inputFile) throws Exception {
        FileInputStream in = new FileInputStream(inputFile);
        int keyLength = KEY.length;
        byte[] buf = new byte[BUFFER_SIZE];
        int bufLen;
        int keyCount = 0;
        StringBuffer sb = new StringBuffer();
        while ((bufLen = in.read(buf)) != -1) {
            for (int j = 0; j < bufLen; j++) {
                buf[j] ^= KEY[keyCount];
                sb.append(buf[j]);
                if (++keyCount == keyLength) {
                    keyCount = 0;
                }
            }
        }
        in.close();
        return new String(buf);
    }

    /**
     * 解密字节流，还原为字符串
     */
    public static String xorStreamToString(InputStream inputStream) throws Exception {
        // The caller owns inputStream. It is read to its end here but not closed.
        int keyLength = KEY.length;
        byte[] buf = new byte[BUFFER_SIZE];
        int bufLen;
        int keyCount = 0;
        StringBuffer sb = new StringBuffer();
        while ((bufLen = inputStream.read(buf)) != -1) {
            for (int j = 0; j < bufLen; j++) {
                buf[j] ^= KEY[keyCount];
                sb.append(buf[j]);
                if (++keyCount == keyLength) {
                    keyCount = 0;
                }
            }
        }
        return new String(buf);
    }
}
