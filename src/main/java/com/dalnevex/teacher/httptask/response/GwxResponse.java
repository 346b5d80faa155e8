package com.dalnevex.teacher.httptask.response;

/**
 * 所有返回数据的公共模型
 */
public class GwxResponse<T> {

	public static final int STATUS_NONE = 0; //空，默认未处理
	public static final int STATUS_SUCCESS = 1; // 操作成功

	/**
	 * Set only locally, never sent by the server. It marks an empty reply or any parse failure,
	 * including a failure thrown by a data parser.
	 */
	public static final int STATUS_JSON_BROKEN = -9999; //本地逻辑判定服务器返回数据结果，不是错误码

	private int status; // 请求结果标记
	private String info = ""; // 请求结果文字描述，操作失败时服务器会有错误文字提示
	private T data; // 请求结果数据，操作成功时服务器会有有效数据
	
	public GwxResponse() {
	}

	/**
	 * 快速构造操作失败的返回值
	 * @param status
	 * @param info
	 */
	public GwxResponse(final int status, final String info) {
		setStatus(status);
		setInfo(info);
	}
	
	/**
	 * 设置返回信息
	 * @param info
	 */
	public void setInfo(String info) {
		// A null becomes "" and surrounding whitespace is trimmed. With the "" initial value,
		// getInfo never returns null.
		this.info = info == null ? "" : info.trim();
	}
	/**
	 * 获取返回信息
	 * @return
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * 设置返回状态码
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setJsonBrokenStatus() {
		this.status = STATUS_JSON_BROKEN;
	}
	
	/**
	 * 获取返回状态码
	 * @return
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置返回数据
	 * @param data
	 */
	public void setData(T data) {
		this.data = data;
	}

	/**
	 * 获取返回数据
	 * @return
	 */
	public T getData() {
		return data;
	}
	
	/**
	 * 服务器操作是否成功
	 * @return
	 */
	public boolean isSuccess() {
		return status == STATUS_SUCCESS;
	}

	/**
	 * 服务器操作是否失败
	 * @return
	 */
	public boolean isFailed() {
		// Also true for STATUS_NONE and STATUS_JSON_BROKEN, not only for server error codes.
		return status != STATUS_SUCCESS;
	}

	/**
	 * 服务器返回Json字符串解析是否异常
	 * @return
	 */
	public boolean isJsonBroken() {
		return status == STATUS_JSON_BROKEN;
	}
}
