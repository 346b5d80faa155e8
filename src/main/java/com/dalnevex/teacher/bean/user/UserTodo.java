package com.dalnevex.teacher.bean.user;

import java.io.Serializable;

/**
 * 首页待办/推广卡片信息，以 Serializable 形式存入偏好设置。
 */
public class UserTodo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status;
	private String type = "";
	private String extend = "";
	private String photo = "";

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	public void setExtend(String extend) {
		this.extend = extend == null ? "" : extend;
	}

	public void setPhoto(String photo) {
		this.photo = photo == null ? "" : photo;
	}
}
