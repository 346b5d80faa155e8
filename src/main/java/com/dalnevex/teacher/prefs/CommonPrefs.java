/*
 * Stores app-wide settings and the signed-in teacher's data in one preferences file named
 * "setting", through a single lazily created instance. Objects such as the user, the grab-order
 * info and the default withdrawal account are stored as serializable values under fixed keys.
 * Flags, the auth status and the current class's student ID, type and OS are stored as ints,
 * booleans or strings. getUser and getUserTodo fall back to freshly built default objects when
 * nothing is stored, while getDefaultCashAccount returns whatever the wrapper gives back.
 */
package com.dalnevex.teacher.prefs;

import android.content.Context;

import com.rentalor.prefs.ExSharedPrefs;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.bean.common.Banner;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.bean.user.UserTodo;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 通用配置信息的持久存储
 * 注意：
 * 1，此类用于在SharedPreferences文件中持久保存数据
 * 2，此类只能保存一些共用的配置信息，适用于全局使用
 * 对外提供统一的获取和保存方法
 */
public class CommonPrefs {
	
	/**
	 * 账户信息
	 */
	private final String KEY_USER = "user";
	/**
	 * 处理认证信息
	 */
	private final String KEY_USER_AUTH = "userAuth";
	
	/**
	 * 抢单信息
	 */
	private final String KEY_USER_TODO = "userTodo";
	
	/**
	 * 默认提现账户信息
	 */
	private final String KEY_USER_CASH_ACCOUNT = "cashAccount";
	
	/**
	 * 第一次引导页面，保存显示或不显示用户引导的状态
	 */
	private final String KEY_FIRST_SHOW_TIP = "show_tip";
	
	
	/**
	 * 第一次进入修改用户头像页面，是否显示提示信息
	 */
	private final String KEY_FIRST_SHOW_EDITHEAD_TIP = "show_eidt_tip";
	
	
	/**
	 * 开通服务后学生ID
	 */
	private final String KEY_CLASS_STUDENT = "student_id";
	
	/**
	 * 开通服务后学生的操作系统
	 */
	private final String KEY_CLASS_STUDENT_OS = "student_id_os";
	
	/**
	 * 正在上课的类型
	 */
	private final String KEY_CLASS_TYPE = "class_type";
	
	
	
	/**
	 * Built once by the private constructor and shared by every accessor below, so all keys live
	 * in the same "setting" file.
	 */
	private ExSharedPrefs mExSharedPrefs;
	private static CommonPrefs mPrefs;	
	private CommonPrefs(Context context) {
		mExSharedPrefs = new ExSharedPrefs(context, "setting");
	}
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static CommonPrefs getInstance(Context context) {
		// Only the first call builds the instance, and the Context passed then is the one used to
		// build the wrapper; contexts passed on later calls are ignored.
		if(null == mPrefs) {
			mPrefs = new CommonPrefs(context);
		}
		return mPrefs;
	}
	
	/**
	 * 获取User
	 * @return
	 */
	public User getUser() {
		// A missing stored user yields an empty User instead of null, so callers can read its
		// fields without a null check; that empty object is not written back until saveUser is
		// called.
		User user = (User)mExSharedPrefs.getSerializable(KEY_USER);
		if(null == user) {
			user = new User();
		}		
		return user;
	}
	
	public boolean saveUser(User user) {
		// Passes through the boolean returned by the wrapper's putSerializable, unlike the other
		// save methods, which return nothing.
		return mExSharedPrefs.putSerializable(KEY_USER, user);
	}
	
	public void loginOut() {
		// Removes only the account-bound keys: the user, the auth status and the default cash
		// account. The grab-order info, both guide flags and the current class keys survive a
		// logout.
		mExSharedPrefs.removeKey(KEY_USER);
		mExSharedPrefs.removeKey(KEY_USER_AUTH);
		mExSharedPrefs.removeKey(KEY_USER_CASH_ACCOUNT);
	}
	
	
	/**
	 * 保存用户的认证信息
	 * @param status
	 */
	public void saveUserAuthStatus(int status) {
		mExSharedPrefs.putInt(KEY_USER_AUTH, status);
	}
	
	/**
	 * 获取用户的认证信息
	 */
	public int getUserAuthStatus() {
		// Returns 0 when no status is stored, for example right after loginOut removes the key.
		return mExSharedPrefs.getInt(KEY_USER_AUTH,0);
	}
	
	/**
	 * 保存用户抢单信息
	 * @param userTodo
	 */
	public void saveUserTodo(UserTodo userTodo) {
		mExSharedPrefs.putSerializable(KEY_USER_TODO, userTodo);
	}
	
	
	/**
	 * 保存首次显示引导页面状态
	 */
	public void saveFirstShowStatus() {
		// Writes false instead of removing the key, so the default of true seen by
		// isFirstShowStatus applies only until this is first called.
		mExSharedPrefs.putBoolean(KEY_FIRST_SHOW_TIP, false);
	}
	
	
	/**
	 * 首次显示引导页面状态
	 */
	public boolean isFirstShowStatus() {
		// Stays true until saveFirstShowStatus writes false. loginOut does not reset it.
		return mExSharedPrefs.getBoolean(KEY_FIRST_SHOW_TIP, true);
	}
	
	
	/**
	 * 保存当前上课用户ID
	 * @param studentId
	 */
	public void saveClassStudentId(String studentId) {
		mExSharedPrefs.putString(KEY_CLASS_STUDENT, studentId);
	}
	
	/**
	 * 获取当前上课用户ID
	 */
	public String getStudentId() {
		return mExSharedPrefs.getString(KEY_CLASS_STUDENT);
	}
	
	/**
	 * 保存当前上课类型（电脑/手机）
	 * @param type
	 */
	public void saveClassType(String type) {
		mExSharedPrefs.putString(KEY_CLASS_TYPE, type);
	}
	
	/**
	 * 获取当前上课类型（电脑/手机）
	 */
	public String getClassType() {
		return mExSharedPrefs.getString(KEY_CLASS_TYPE);
	}
	
	
	
	/**
	 * 保存当前上课用户的操作系统
	 * @param studentOs
	 */
	public void saveClassStudentOs(String studentOs) {
		mExSharedPrefs.putString(KEY_CLASS_STUDENT_OS, studentOs);
	}
	
	/**
	 * 获取当前上课用户的操作系统
	 */
	public String getStudentOs() {
		return mExSharedPrefs.getString(KEY_CLASS_STUDENT_OS);
	}
	
	/**
	 * 是否处于上课状态
	 */
	public boolean isTeaching(){
		String student = getStudentId();
		// Both null and the empty string that clearStudent writes mean no class is in progress;
		// any other value, for example "42", counts as teaching.
		return (student!= null && !student.equals(""));
	}
	
	/**
	 * 清除当前上课用户的ID、上课类型和操作系统
	 */
	public void clearStudent(){
		 // Writes empty strings instead of removing the keys, which is why isTeaching treats ""
		 // the same as no student.
		 mExSharedPrefs.putString(KEY_CLASS_STUDENT, "");
		 mExSharedPrefs.putString(KEY_CLASS_TYPE, "");
		 mExSharedPrefs.putString(KEY_CLASS_STUDENT_OS, "");
	}
	
	/**
	 * 保存首次进入修改头像页面的提示状态
	 */
	public void saveFirstShowEditHeadview() {
		mExSharedPrefs.putBoolean(KEY_FIRST_SHOW_EDITHEAD_TIP, false);
	}
	
	
	/**
	 * 首次进入修改头像页面是否显示提示
	 */
	public boolean isFirstShowEditHeadview() {
		// Same default-true pattern as the guide flag: true until saveFirstShowEditHeadview stores
		// false.
		return mExSharedPrefs.getBoolean(KEY_FIRST_SHOW_EDITHEAD_TIP, true);
	}
	
	
	/**
	 * 获取用户抢单信息
	 * @return
	 */
	public UserTodo getUserTodo() {
		// When nothing is stored, a default UserTodo is built with status 5, type "appsource", a
		// default page link and a resource-style photo reference. It is returned but not saved, so
		// each such call builds a new one.
		UserTodo userTodo = (UserTodo)mExSharedPrefs.getSerializable(KEY_USER_TODO);
		if(null == userTodo) {
			userTodo = new UserTodo();
			userTodo.setStatus(5);
			userTodo.setType("appsource");
			userTodo.setExtend("http://m.teacher-app.example/appview/default.html");
			userTodo.setPhoto("resource://2130837720");
		}
		return userTodo;
	}
	
	/**
	 * 设置默认的提现账户
	 * @param ca
	 */
	public void setDefaultCashAccount(CashAccount ca) {
		mExSharedPrefs.putSerializable(KEY_USER_CASH_ACCOUNT, ca);
	}
	
	
	/**
	 * 移除默认的提现账户
	 */
	public void removeDefaultCashAccount() {
		mExSharedPrefs.removeKey(KEY_USER_CASH_ACCOUNT);
	}
	
	/**
	 * 获取提现账户
	 * @return
	 */
	public CashAccount getDefaultCashAccount() {
		// Unlike getUser, this has no fallback object: callers must handle null, for example after
		// removeDefaultCashAccount or loginOut has removed the key.
		return (CashAccount)mExSharedPrefs.getSerializable(KEY_USER_CASH_ACCOUNT);
	}
	
	/**
	 * 获取广告图
	 * @return
	 */
	public List<Banner> getDefaultBanners(){
		// Builds a new one-item list on every call, using the same photo and link as the default
		// UserTodo, so a caller may change the list without affecting later calls.
		List<Banner> banners = new ArrayList<Banner>();
				
		Banner banner = new Banner();
		banner.setPhoto("resource://2130837720");
		banner.setExtend("http://m.teacher-app.example/appview/default.html");
		banners.add(banner);
		return banners;
	}
	
}
