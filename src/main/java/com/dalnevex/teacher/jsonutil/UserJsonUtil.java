package com.dalnevex.teacher.jsonutil;

import com.rentalor.util.TimeUtil;
import com.dalnevex.teacher.bean.user.ReceiveComment;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.bean.user.UserAuthStatus;
import com.dalnevex.teacher.bean.user.UserTodo;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.util.GwxTextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJsonUtil extends HttpTaskJsonUtil {
	/** 用户登陆 */
	public static GwxResponse<User> parseUserLogin(String jsonText) {
		// The five top-level keys are required, and access_token is stored as the OAuth token.
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<User>() {
			@Override
			public User onParseDataFieldJson(String dataJsonText) throws Exception {
				User user = new User();
				JSONObject jsonObj = new JSONObject(dataJsonText);
				
				user.setId(jsonObj.getString("user_id"));
				user.setName(jsonObj.getString("username"));
				user.setAvatar(jsonObj.getString("avatar"));
				user.setOauthToken(jsonObj.getString("access_token"));
				user.setMobile(jsonObj.getString("mobile"));
				
				// activity is optional. isNull is true both when the key is absent and when it
				// holds JSON null, and in either case the activity fields stay unset. Inside the
				// block jsonObj points at the nested object, so all six reads come from activity,
				// not from the top level.
				if(!jsonObj.isNull("activity")){
					jsonObj = jsonObj.getJSONObject("activity");
					user.setActivityTitle(jsonObj.getString("title"));
					user.setActivityUrl(jsonObj.getString("url"));
					user.setActivityRegCode(jsonObj.getString("regcode"));
					user.setActivityShareTitle(jsonObj.getString("share_title"));
					user.setActivityShareText(jsonObj.getString("share_html"));
					user.setActivityShareLinkUrl(jsonObj.getString("share_link"));
				}
				return user;
			}
		});
	}
	
	
	/**
	 * 老师课程评论列表
	 */
	public static GwxResponse<List<ReceiveComment>> parseUserReceiveComment(String jsonText){
		return getGwxResponseFromJson(jsonText,new OnParseDataFieldJsonListener<List<ReceiveComment>>(){
			@Override
			public List<ReceiveComment> onParseDataFieldJson(String dataJsonText) throws Exception {
				List<ReceiveComment> comments = new ArrayList<ReceiveComment>();
				// The data text must be a JSON array rather than an object, and an empty array
				// gives an empty list.
				JSONArray jsonArray = new JSONArray(dataJsonText);
				for(int i = 0;i<jsonArray.length();i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					ReceiveComment comment = new ReceiveComment();
					comment.setId(jsonObj.getInt("id"));
					comment.setUserId(jsonObj.getString("user_id"));
					// The stored phone number is whatever GwxTextUtil.getFilterPhoneNum returns,
					// not the raw mobile value.
					comment.setPhoneNum(GwxTextUtil.getFilterPhoneNum(jsonObj.getString("mobile")));
					comment.setLevel(jsonObj.getInt("level"));
					comment.setComment(jsonObj.getString("comment"));
					// create_time is multiplied by 1000 before formatting, so 1500 becomes
					// 1500000. The multiplication is done on a long.
					comment.setTime(TimeUtil.getSimpleTime(jsonObj.getLong("create_time")*1000));
					comment.setCourseName(jsonObj.getString("subject"));
					comments.add(comment);
				}
				return comments;
			}
		});
		
	}

	/**
	 * Only verify is read, and it is copied into the status field.
	 */
	public static GwxResponse<UserAuthStatus> parseUserAuthStatus(String jsonText){
    	return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<UserAuthStatus>() {
			public UserAuthStatus onParseDataFieldJson(String dataJsonText) throws Exception {
				UserAuthStatus status = new UserAuthStatus();
				JSONObject job = new JSONObject(dataJsonText);
				status.setStatus(job.getInt("verify"));
				return status;
			}
    		
    	});
	}
	
	/**
	 * 老师认证图片上传
	 */
	public static GwxResponse<Boolean> parseUserAuthImageUpload(String jsonText){
    	return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<Boolean>() {
			public Boolean onParseDataFieldJson(String dataJsonText) throws Exception {
				JSONObject job = new JSONObject(dataJsonText);
				return job.getBoolean("result");
			}
		});
	}

	
	public static GwxResponse<String> parseUserRegisterSmsCode(String jsonText) {
    	return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<String>() {

			public String onParseDataFieldJson(String dataJsonText) throws Exception {
				JSONObject job = new JSONObject(dataJsonText);
				String code = job.optString("rand_code"); // 验证码只发到手机上，服务器一般不再返回
				// optString gives an empty string for a missing key, so a reply without rand_code
				// still yields an empty code instead of failing.
				return (code == null ? "" : code);
			}
    		
    	});
	}
	
	/**
	 * extend, photo and status are required. type is not read here, whereas getDefaultUserTodo
	 * sets it.
	 */
	public static GwxResponse<UserTodo> parseUserTodoStatus(String jsonText){
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<UserTodo>() {
			public UserTodo onParseDataFieldJson(String dataJsonText) throws Exception {
				UserTodo userTodo = new UserTodo();
				JSONObject jsonObj = new JSONObject(dataJsonText);
				
				userTodo.setExtend(jsonObj.getString("extend"));
				userTodo.setPhoto(jsonObj.getString("photo"));
				userTodo.setStatus(jsonObj.getInt("status"));
				
				return userTodo;
			}
		});
	}
	/**
	 * Builds a UserTodo with status 5, type appsource and preset link and image values,
	 * independent of any server reply.
	 */
	public static UserTodo  getDefaultUserTodo(){
		UserTodo  userTodo=new UserTodo();
		userTodo.setStatus(5);
		userTodo.setType("appsource");
		userTodo.setExtend("http://download.example/");
		userTodo.setPhoto("http://images.example/201409/banner1.jpg");
		return userTodo;
	}
}
