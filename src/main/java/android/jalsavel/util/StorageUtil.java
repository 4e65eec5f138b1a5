/*
 * Builds fixed paths under the external storage root for recordings, photos, uploads, cache and
 * video. The root is read once when the class loads, and the other path fields are built from it
 * then. Each directory getter calls ensureDir before returning its path, so directories are
 * created only when first asked for. resetRecordPath can repoint recordPath at internal storage,
 * and getRecordPath returns the current value. The helpers log or absorb most creation failures
 * instead of throwing them.
 */
package android.jalsavel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtil {

	/***
	 * 
	 * 路径根地址
	 ***/
	public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * 录音文件存放路径
	 */
	public static String recordPath = externalRoot+"/ksonline/recordPath.pcm"; 
	
	/**
	 * 拍摄照片存放目录
	 */
	public static String cameraDir = externalRoot + "/ksonline/camera/";
	
	/**
	 * 上传文件时的临时存放目录
	 */
	public static String uploadDir = externalRoot + "/ksonline/upload/";
	
	/**
	 * 快商系统文件存放目录
	 */
	public static String jalsavelDir = externalRoot + "/ksonline/jalsavel/";
	
	/**
	 * 缓存文件存放目录
	 */
	public static String cacheDir = externalRoot + "/ksonline/cache/";
	
	/***
	 * 录制的视频文件存放目录
	 */
	public static String videoDir = externalRoot + "/ksonline/video/";

	/**
	 * 外部存储卡是否已经加载,需要在访问外部存储设备之前判断一下
	 */
	public boolean isExternalMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as mounted, so a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 生成一个新的图片的路径，用于保存拍照图片
	 * @return 图片文件路径
	 */
	@SuppressLint("SimpleDateFormat")
	public static String newPhotoPath() {
		ensureDir(cameraDir);
		// The name is a timestamp down to the millisecond, so two calls in the same millisecond
		// return the same path.
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		return cameraDir + name + ".jpg";
	}
	
	/**
	 * 临时存放需要上传的照片等文件
	 */
	public static String getUploadDir() {
		ensureDir(uploadDir);
		return uploadDir;
	}
	
	/**
	 * 缓存文件存放的目录
	 */
	public static String getCacheDir() {
		ensureDir(cacheDir);
		return cacheDir;
	}
	
	/**
	 * 从文件路径中截取文件名
	 */
	public static String fileNameOf(String filePath){
		// For "/a/b/c.txt" this gives "c.txt". For "/a/b/" the last segment is empty, so the
		// trailing "/" is dropped and "b" is taken. Any last segment of 0 or 1 characters takes
		// this second path. A path with no "/" that is 1 character or shorter throws
		// StringIndexOutOfBoundsException from substring(0, -1).
		String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
		if (filename.length() <= 1) {
			filename = filePath.substring(0, filePath.lastIndexOf("/"));
			filename = filename.substring(filename.lastIndexOf("/") + 1);
		}
		return filename;
	}
	
	/**
	 * 生成缓存目录下的文件路径
	 */
	public static String cacheFilePath(String tempPath){
		// Only the file name is kept, so two sources with the same name map to the same cache
		// path.
		String filename = fileNameOf(tempPath);
		return getCacheDir() + filename;
	}
	
	/**
	 * 存放快商文件的目录
	 */
	public static String getJalsavelDir() {
		ensureDir(jalsavelDir);
		return jalsavelDir;
	}
	
	/**
	 * 存放录制视频文件目录
	 */
	public static String getVideoDir() {
		ensureDir(videoDir);
		return videoDir;
	}
	
	/**
	 * 确保目录存在，如果不存在则创建一个目录
	 */
	public static String ensureDir(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
			// 添加一个空的 .nomedia 文件来屏蔽媒体扫描
			if (dirPath.equals(cacheDir)) {
				ensureFile(dirPath + ".nomedia");
			}
		}
		return dirPath;
	}
	
	/**
	 * 确保文件存在，如果不存在则创建该文件
	 */
	public static File ensureFile(String filePath) {
		File file = new File(filePath);
		try {
			if(!file.exists()){
				// A bare file name has no parent. The resulting NullPointerException is caught
				// below and logged.
				file.getParentFile().mkdirs(); 
				file.createNewFile();
			}
		} catch (Exception e) {
			CommonUtil.logError("创建文件出错 path:" + file, e);
		} 
		return file;
	}
	
	public static void ensureFileExists(File file){
		try {
			if(!file.exists()){
				// Here only IOException is caught, so a NullPointerException from a missing parent
				// reaches the caller.
				file.getParentFile().mkdirs(); 
				file.createNewFile();
			}
		} catch (IOException e) {
			CommonUtil.logError("创建文件出错 path:" + file, e);
		} 
	}

	/**
	 * 递归删除指定路径下的所有文件
	 */
	public static void deleteRecursively(File path) {
		if (!path.exists()) {
			return;
		}
		if (path.isFile()) {
			path.delete();
		} else if (path.isDirectory()) {
			File[] files = path.listFiles();
			for (File file : files) {
				deleteRecursively(file);
			}
			// File.delete removes only empty directories, so the children are deleted first.
			path.delete();
		}
	}
	
	/**
	 * 清空缓存目录下的文件
	 */
	public static void clearCacheDir() {
		File root = new File(cacheDir);
		File[] files = root.listFiles();
		// listFiles returns null when the directory does not exist, so there is nothing to clear.
		if (files != null) {
			for (File file : files) {
				deleteRecursively(file);
			}
		}
	}
	
	/**
	 * 清空临时目录下的文件
	 */
	public static void clearUploadDir() {
		File root = new File(uploadDir); 
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteRecursively(file);
			}
		}
	}
	
	/**
	 * 创建录音文件的正确路径
	 */
	public static void resetRecordPath(Context context){
		//先清空已创建的文件
		File rpath = new File(recordPath);
		// Deleting first means each recording starts from an empty file.
		if(rpath.exists()){
			rpath.delete();
		}
		try { 
			if(!rpath.exists()){
				rpath.getParentFile().mkdirs(); 
				rpath.createNewFile();
			}
		} catch (Throwable e) {
			// Falls back to a path under the app's internal data directory. recordPath stays
			// changed for later getRecordPath calls.
			recordPath =  context.getFilesDir().getParent()+"/ksonline/recordPath.pcm";
			ensureFile(recordPath);
			CommonUtil.logInfo("AudioRecord path: ", "Failed to create ");
		} 
	}
	
	/**
	 * 获取录制文件的路径
	 */
	public static String getRecordPath(){
		return recordPath;
	}
	

	/**
	 * 根据传过来的名字创建视频文件
	 */
	public static String createVideoFile(Context context,String name) {
		// The path is returned even when creating the file fails.
		String path = getVideoDir() + name;
		File path2 = new File(path);
		try { 
			if(!path2.exists()){
				path2.getParentFile().mkdirs(); 
				path2.createNewFile();
			}
		} catch (Throwable e) {
			ensureFile(recordPath);
			CommonUtil.logInfo("AudioRecord path: ", "Failed to create ");
		} 
		return path;
	}

	/**
	 * 将图片保存为 JPEG 格式
	 */
	public static void saveJpeg(Bitmap bitmap, String filename) {
		try {
			ensureDir(uploadDir);
			// The file is uploadDir plus filename plus ".jpg". An existing file with that name is
			// replaced, and the image is written at JPEG quality 90.
			File f = new File(uploadDir, filename + ".jpg");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制文件
	 * @return 成功返回0，失败返回-1
	 */
	public static int copyFile(String srcFileName, String destFileName) {
        InputStream is = null;  
        OutputStream os = null;  
  
        try {  
            is = new FileInputStream(srcFileName);  
            os = new FileOutputStream(destFileName);  
            byte[] buffer = new byte[1024];  
            int length = -1;  
            // read returns -1 at end of file, which ends the loop. Any exception makes the method
            // return -1, after which the destination file may be only partly written.
            while ((length = is.read(buffer)) > 0) {  
                os.write(buffer, 0, length);  
            }  
            is.close();  
            os.close();  
        } catch (Exception ex) {  
            return -1;  
        }  
        return 0;  
    } 
}
