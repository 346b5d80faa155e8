/*
 * Builds the profile requests: reading the profile, saving it from a PersonalInfo, and uploading
 * the avatar and section images. getPersonalInfoData can ask HttpTask to read its cache. Unlike
 * the other methods, updatePersonal takes its token from GwxApp.getUserCache() rather than from an
 * argument.
 */
package com.dalnevex.teacher.httptask;

import static com.dalnevex.teacher.httptask.CommonHttpTaskFactory.request;

import com.rentalor.http.task.HttpTask;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.bean.personal.PersonShare;
import com.dalnevex.teacher.bean.personal.PersonalInfo;

/**
 * 个人资料模块网络请求
 */
public class PersonalHttpTaskFactory {

	/**
	 * 个人资料；cache 为 true 时读取上次成功的缓存（没有缓存时返回解析失败的结果）
	 */
	public static HttpTask getPersonalInfoData(String oauthToken, boolean cache) {
		return request("/personal/info", oauthToken)
				.setReadCache(cache);
	}

	/**
	 * 保存个人资料（提交全部可编辑字段，token 取当前用户）
	 */
	public static HttpTask updatePersonal(PersonalInfo info) {
		// Each share section contributes only its content string. lat and lon are sent as doubles.
		return request("/personal/update", GwxApp.getUserCache().getOauthToken())
				.addParam("username", info.getUsername())
				.addParam("sex", info.getSex())
				.addParam("office", info.getOffice())
				.addParam("lecture_age", info.getLecture_age())
				.addParam("introduce", info.getIntroduce())
				.addParam("schedule", info.getSchedule())
				.addParam("location", info.getLocation())
				.addParam("address", info.getAddress())
				.addParam("traveltime", info.getTraveltime())
				.addParam("lat", info.getLat())
				.addParam("lon", info.getLon())
				.addParam("experience", content(info.getExperience()))
				.addParam("success", content(info.getSuccess()))
				.addParam("other", content(info.getOther()));
	}

	private static String content(PersonShare share) {
		// Turns a missing section into an empty string instead of calling getContent on null.
		return share == null ? "" : share.getContent();
	}

	/**
	 * 上传头像（jpeg），返回新头像地址
	 */
	public static HttpTask getUploadAvatarImage(String oauthToken, byte[] jpeg) {
		return request("/personal/avatar", oauthToken)
				.addFile("image", "avatar.jpg", jpeg);
	}

	/**
	 * 上传资料图片（key：experience / success / other）
	 */
	public static HttpTask getUploadResumeImage(String oauthToken, String key, byte[] jpeg) {
		// key is sent as an ordinary parameter next to the image added by addFile.
		return request("/personal/resume_image", oauthToken)
				.addParam("key", key)
				.addFile("image", "resume.jpg", jpeg);
	}
}
