/*
 * Describes one knowledge point within a course: name, hours, end time, label, status,
 * confirmation state, course pid and note. Every String setter except setIs_confirm uses
 * TextUtil.filterNull; setIs_confirm stores its value unchanged. The status checks compare exactly
 * with "2" for completed and "3" for cancelled.
 */
package com.dalnevex.teacher.bean.course;

import com.rentalor.util.TextUtil;

public class KnowledgeItem {

	/**
	 * These codes differ from AdviserCourse, where "3" means completed; here "3" means cancelled.
	 */
	public final String STATUS_COMPLETED = "2";
	public final String STATUS_CANCELLED = "3";

	private String id = "";// id
	private String name = "";// 知识点名称
	private int hour;// 知识点课时
	private long end_time;// 时间，传入的秒数乘以1000存为毫秒
	private String label = "";// 课程位置
	private String status = ""; // 2通过，3取消
	private String is_confirm = "";// 确认状态
	private String pid = "";// 课程ID
	private String desc = "";// 备注（课表备注）

	public String getIs_confirm() {
		return is_confirm;
	}

	public void setIs_confirm(String is_confirm) {
		this.is_confirm = is_confirm;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = TextUtil.filterNull(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = TextUtil.filterNull(name);
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public long getEnd_time() {
		return end_time;
	}

	/**
	 * Input is in seconds and is stored in milliseconds, e.g. 1500000000 becomes 1500000000000.
	 * The multiplication is done in long, so second counts of that size do not overflow.
	 * getEnd_time returns milliseconds, so passing its result back into this setter would multiply
	 * it by 1000 again.
	 */
	public void setEnd_time(long end_time) {
		this.end_time = end_time * 1000;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = TextUtil.filterNull(label);
	}

	public String getStatus() {
		return status;
	}

	public boolean isStatusCancelled() {
		return STATUS_CANCELLED.equals(status);
	}

	public boolean isStatusCompleted() {
		return STATUS_COMPLETED.equals(status);
	}

	public void setStatus(String status) {
		this.status = TextUtil.filterNull(status);
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = TextUtil.filterNull(pid);
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = TextUtil.filterNull(desc);
	}

}
