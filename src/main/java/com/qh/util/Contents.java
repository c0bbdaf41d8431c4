/*
 * Shared string constants: a message service base URL, a Windows upload root directory, a
 * date-time pattern, a DES key, an admin name and password, and a server-busy message.
 */
package com.qh.util;

public class Contents {


	public static final String MSG_URL = "http://192.168.10.103/gxtmsg/";
	// 文件上传根路经
	public static final String BASE_PATH = "D:\\uploadFiles\\";
	// 时间格式
	public static final String FORMIT = "yyyy-MM-dd HH:mm:ss";
	// DESC加密密钥
	public static final String DESCKEY = "YOUR_DES_KEY";
	// 管理员
	public static final String ADMIN_NAME = "gxtAdmin$";
	// 管理员密码
	public static final String ADMIN_PWD = "YOUR_ADMIN_PASSWORD";
	//服务器繁忙
	public static final String ERROR = "服务器繁忙，操作失败。请稍后再试!";


}
