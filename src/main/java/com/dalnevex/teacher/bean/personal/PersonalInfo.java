/*
 * Serializable teacher profile, passed between screens and submitted whole by
 * PersonalHttpTaskFactory.updatePersonal. Strings are normalised to empty by filterNull. The three
 * PersonShare sections are created with fixed keys and recreated whenever a setter receives null,
 * so none of them is ever null. Display helpers turn stored codes into labels: sex 1 or 2, office
 * 1..4 into OFFICE_STRS, and traveltime into an option index that selects from TRAVEL_TIME_STRS.
 */
package com.dalnevex.teacher.bean.personal;

import java.io.Serializable;

/**
 * 老师个人资料。通过 Intent/Bundle 以 Serializable 传递。
 */
public class PersonalInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 路程时间选项（分钟），下标即编辑页选项序号 */
	private static final String[] TRAVEL_TIMES = {"0", "60", "90", "120"};
	/**
	 * Matches TRAVEL_TIMES index for index. Both arrays must keep the same length and order, or
	 * getTravelTimeStr shows the wrong label or indexes out of bounds.
	 */
	private static final String[] TRAVEL_TIME_STRS = {"不限", "1小时以内", "1.5小时以内", "2小时以内"};
	/** 任职情况 1..4 */
	private static final String[] OFFICE_STRS = {"在职教师", "在校大学生", "专职家教", "其他"};

	private String user_id = "";
	private String username = "";
	private int sex;					// 1男 2女
	private String mobile = "";
	private String lecture_age = "";	// 教龄
	private int verify;
	private String avatar = "";
	private int office;					// 任职情况 1..4
	private String schedule = "";		// 开课时间
	private String introduce = "";		// 一句话介绍
	private String location = "";
	private String address = "";
	private String video_title = "";
	private String video_url = "";
	private String video_cover = "";
	private double lat;
	private double lon;
	/**
	 * Kept as a trimmed string and compared exactly with TRAVEL_TIMES. "60" selects option 1, and
	 * " 60 " matches too, but only because setTraveltime trims it first.
	 */
	private String traveltime = "0";	// "0"/"60"/"90"/"120"
	/**
	 * Each section is built with a key equal to its field name, the same key strings that
	 * PersonalHttpTaskFactory.getUploadResumeImage accepts.
	 */
	private PersonShare experience = newShare("experience");
	private PersonShare success = newShare("success");
	private PersonShare other = newShare("other");

	/**
	 * Used by the field initialisers and by the null branches of the share setters, so every
	 * replacement share gets the correct key.
	 */
	private static PersonShare newShare(String key) {
		PersonShare share = new PersonShare();
		share.setKey(key);
		return share;
	}

	private static String filterNull(String s) {
		return s == null ? "" : s;
	}

	public void setUser_id(String user_id) {
		this.user_id = filterNull(user_id);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = filterNull(username);
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Returns an empty string for 0, the default, and for any code other than 1 or 2.
	 */
	public String getSexStr() {
		if (sex == 1) {
			return "男";
		} else if (sex == 2) {
			return "女";
		}
		return "";
	}

	public void setMobile(String mobile) {
		this.mobile = filterNull(mobile);
	}

	public String getLecture_age() {
		return lecture_age;
	}

	public void setLecture_age(String lecture_age) {
		this.lecture_age = filterNull(lecture_age);
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = filterNull(avatar);
	}

	public int getOffice() {
		return office;
	}

	public void setOffice(int office) {
		this.office = office;
	}

	public String getOfficeStr() {
		// Codes start at 1 but the array starts at 0, so office 3 reads OFFICE_STRS[2]. Office 0
		// (the default), or any value above 4, gives an empty string.
		if (office >= 1 && office <= OFFICE_STRS.length) {
			return OFFICE_STRS[office - 1];
		}
		return "";
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = filterNull(schedule);
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = filterNull(introduce);
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = filterNull(location);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = filterNull(address);
	}

	/** 区域 + 详细地址 */
	public String getAddressLocation() {
		// Joins the two parts with one space and drops whichever part is empty. When both are
		// empty it returns location, which is then empty.
		if (address.length() == 0) {
			return location;
		}
		if (location.length() == 0) {
			return address;
		}
		return location + " " + address;
	}

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = filterNull(video_title);
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = filterNull(video_url);
	}

	public String getVideo_cover() {
		return video_cover;
	}

	public void setVideo_cover(String video_cover) {
		this.video_cover = filterNull(video_cover);
	}

	public boolean isHaveVideo() {
		// Trims first, so a URL made only of spaces counts as no video.
		return video_url.trim().length() > 0;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getTraveltime() {
		return traveltime;
	}

	public void setTraveltime(String traveltime) {
		// Trimming here keeps the value comparable with TRAVEL_TIMES. A null becomes empty, which
		// then falls back to option 0.
		this.traveltime = filterNull(traveltime).trim();
	}

	/** 路程时间选项序号 0..3，未知值按 0 处理 */
	public int getTravelTimeInt() {
		// Linear search over the four options; for example, "120" returns 3.
		for (int i = 0; i < TRAVEL_TIMES.length; i++) {
			if (TRAVEL_TIMES[i].equals(traveltime)) {
				return i;
			}
		}
		// Any value not in the list, such as "45", maps to option 0, the same index as "0".
		return 0;
	}

	public String getTravelTimeStr() {
		// Cannot go out of bounds, because getTravelTimeInt only returns indices of TRAVEL_TIMES,
		// and that array has the same length as TRAVEL_TIME_STRS.
		return TRAVEL_TIME_STRS[getTravelTimeInt()];
	}

	public PersonShare getExperience() {
		return experience;
	}

	public void setExperience(PersonShare experience) {
		// A null argument installs a fresh share keyed experience instead of storing null.
		// setSuccess and setOther do the same with their own keys.
		this.experience = experience == null ? newShare("experience") : experience;
	}

	public PersonShare getSuccess() {
		return success;
	}

	public void setSuccess(PersonShare success) {
		this.success = success == null ? newShare("success") : success;
	}

	public PersonShare getOther() {
		return other;
	}

	public void setOther(PersonShare other) {
		this.other = other == null ? newShare("other") : other;
	}
}
