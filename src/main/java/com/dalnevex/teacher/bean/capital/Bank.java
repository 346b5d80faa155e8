/*
 * Pairs a bank's display name with a drawable resource id; the constructor routes the name through
 * setName, so null becomes an empty string.
 */
package com.dalnevex.teacher.bean.capital;

/**
 * 开户银行：名称和图标。
 */
public class Bank {

	private String name = "";
	private int icon;	// drawable 资源id

	public Bank(String name, int icon) {
		setName(name);
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public int getIcon() {
		return icon;
	}
}
