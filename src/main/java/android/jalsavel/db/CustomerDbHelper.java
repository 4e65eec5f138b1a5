/*
 * Stores agent account details in one customer_info table. The helper passes a null database name,
 * so SQLiteOpenHelper keeps the database in memory: rows last only while that database stays open,
 * and a new helper starts empty. onCreate builds the table from the CustomerInfoColumns constants,
 * and onUpgrade drops and rebuilds it.
 */
package android.jalsavel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/* =================================================================================================== 
 * 描述：客服数据库
 * ==================================================================================================== 
 */
public class CustomerDbHelper extends SQLiteOpenHelper {

	public CustomerDbHelper(Context context) {
		// A null name gives an in-memory database, and version 1 means onUpgrade is not reached
		// while this number stays at 1.
		super(context, null, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table name is a literal here and in onUpgrade. Every field is VARCHAR(100), and
		// there is no key or index, so duplicate customerId rows are accepted and lookups scan the
		// table.
		db.execSQL("CREATE TABLE customer_info (" + CustomerInfoColumns.customerId + " VARCHAR(100)," + CustomerInfoColumns.signature
				+ " VARCHAR(100)," + CustomerInfoColumns.loginName + " VARCHAR(100)," + CustomerInfoColumns.password + " VARCHAR(100)," + CustomerInfoColumns.userName
				+ " VARCHAR(100)," + CustomerInfoColumns.nickName + " VARCHAR(100)," + CustomerInfoColumns.email + " VARCHAR(100)," + CustomerInfoColumns.linkAddress
				+ " VARCHAR(100)," + CustomerInfoColumns.phone + " VARCHAR(100)," + CustomerInfoColumns.mobile + " VARCHAR(100)," + CustomerInfoColumns.deptId
				+ " VARCHAR(100)," + CustomerInfoColumns.deptName + " VARCHAR(100)," + CustomerInfoColumns.loginCode + " VARCHAR(100)," + CustomerInfoColumns.status
				+ " VARCHAR(100)," + CustomerInfoColumns.compId + " VARCHAR(100)" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 更新数据库时，先删除客服信息表，再重新建表
		db.execSQL("DROP TABLE IF EXISTS customer_info");
		onCreate(db);
	}

	/**
	 * 账号数据表列
	 */
	public final static class CustomerInfoColumns {
		private CustomerInfoColumns() {
		}

		// 定义列名
		public static final String	customerId	= "customerId";
		public static final String	signature	= "signature";
		public static final String	loginName	= "loginName";
		public static final String	password	= "password";
		public static final String	userName	= "userName";
		public static final String	nickName	= "nickName";
		public static final String	email		= "email";
		public static final String	linkAddress	= "linkAddress";
		public static final String	phone		= "phone";
		public static final String	mobile		= "mobile";
		public static final String	deptId		= "deptId";
		public static final String	deptName	= "deptName";
		public static final String	loginCode	= "loginCode";
		public static final String	status		= "status";
		public static final String	compId		= "compId";
	}
}
