/*
 * Describes a payout account of type TYPE_ZHIFUBAO (1) or TYPE_BANK (2), with a real name, an
 * account number and bank details. Every String field starts empty, and each String setter
 * replaces null with an empty string. Because of that, equals and hashCode can call methods on
 * name and num without null checks. Two accounts are equal when type, name and num match; id and
 * the bank fields are ignored.
 */
package com.dalnevex.teacher.bean.capital;

import java.io.Serializable;

public class CashAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static int TYPE_ZHIFUBAO = 1;
	public static int TYPE_BANK = 2;
	
	private int id;						 // rw_paypla_id	
	private int type; 			 		 // rw_paypla 1支付宝2银行卡
	private String name = ""; 			 // rw_real_name 真实姓名
	private String num = ""; 		 	 // 支付宝账号/银行账号
	private String depositBank = ""; 	 // rw_bank 开户行
	private String depositBankBranch = "";   // rw_sub_bank 开户支行
	private String depositArea = ""; 		 // rw_bank_site 开户地址
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num == null ? "" : num;
	}

	public String getDepositBank() {
		return depositBank;
	}

	public void setDepositBank(String depositBank) {
		this.depositBank = depositBank == null ? "" : depositBank;
	}

	public String getDepositBankBranch() {
		return depositBankBranch;
	}

	public void setDepositBankBranch(String depositBankBranch) {
		this.depositBankBranch = depositBankBranch == null ? "" : depositBankBranch;
	}

	public String getDepositArea() {
		return depositArea;
	}

	public void setDepositArea(String depositArea) {
		this.depositArea = depositArea == null ? "" : depositArea;
	}
	
	@Override
	public int hashCode() {
		// Adds type to the hashes of the same two strings that equals compares, so equal accounts
		// always hash equally. For example, type 2 adds 2 to the sum of the two string hashes.
		return type+name.hashCode()+num.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		// Also returns false for null, since instanceof is false for null.
		if (!(o instanceof CashAccount)) {
			return false;
		}
		CashAccount ca = (CashAccount)o;
		return ca.type == type && ca.name.equals(name) && ca.num.equals(num);
	}

}
