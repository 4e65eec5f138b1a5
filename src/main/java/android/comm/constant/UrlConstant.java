/*
 * Holds server request paths. Each begins with a slash, so append it to a base address that has no
 * trailing slash, otherwise the result contains a double slash.
 */
package android.comm.constant;

public class UrlConstant {
	
	
	//通用配置
	public final static String CORE_STAT = "/stat/stat.html";
	
	public final static String CORE_TEST = "/androidTest.do";
	
	public final static String BS_OCVISCARD_DETAIL = "/onlinecs/ocVisitorCard/detail.do";
	public final static String BS_OCVISCARD_SAVE = "/onlinecs/ocVisitorCard/save.do";
	
	//留言
	public final static String BS_OCLEAVEWORD_QUERY = "/onlinecs/ocLeaveword/query.do";
	public final static String BS_OCLEAVEWORD_DELETE = "/onlinecs/ocLeaveword/delete.do";
	
}
