/*
 * Turns the server's JSON replies for a teacher profile, a profile update and an avatar upload
 * into typed GwxResponse results. Each public method passes the raw text to the inherited
 * getGwxResponseFromJson together with an anonymous listener. That listener's onParseDataFieldJson
 * builds the bean from the JSON text it is handed. Any exception thrown there, such as one for a
 * missing required key, leaves onParseDataFieldJson instead of returning a partly filled bean.
 */
package com.dalnevex.teacher.jsonutil;

import com.dalnevex.teacher.bean.course.Course;
import com.dalnevex.teacher.bean.personal.PersonShare;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.bean.user.AvatarUpload;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalJsonUtil extends HttpTaskJsonUtil {
	
	/**
	 * Every listed field except description is required. org.json getString and getInt throw when
	 * a key is absent, so one missing key fails the whole parse.
	 */
	public static GwxResponse<PersonalInfo> parsePersonalInfo(String jsonText) {
		
    	return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<PersonalInfo>() {

			public PersonalInfo onParseDataFieldJson(String dataJsonText) throws Exception {
			
				PersonalInfo per=new PersonalInfo();
				
				JSONObject job=new JSONObject(dataJsonText);
				per.setUser_id(job.getString("user_id"));
				per.setUsername(job.getString("username"));
				per.setSex(job.getInt("sex"));
				per.setMobile(job.getString("mobile"));
				per.setLecture_age(job.getString("lecture_age"));
				per.setVerify(job.getInt("verify"));
				per.setAvatar(job.getString("avatar"));
				per.setOffice(job.getInt("office"));
				per.setSchedule(job.getString("schedule"));
				per.setIntroduce(job.getString("introduce"));
				per.setLocation(job.getString("location"));
				per.setAddress(job.getString("address"));
				per.setVideo_title(job.getString("video_title"));
				per.setVideo_url(job.getString("video_url"));
				per.setVideo_cover(job.getString("video_cover"));
				// lat and lon arrive as strings. An empty string leaves the coordinate at the
				// bean's default. Any other text must parse as a double, for example "31.2"
				// becomes 31.2, or a NumberFormatException propagates.
				if(!job.getString("lat").equals("")){
					per.setLat(Double.parseDouble(job.getString("lat")));
				}
				if(!job.getString("lon").equals("")){
					per.setLon(Double.parseDouble(job.getString("lon")));
				}
				per.setTraveltime(job.getString("traveltime"));
				// description is optional. Each entry becomes a PersonShare that is routed by its
				// trimmed key to the experience, success or other slot. A key of " experience "
				// still matches, an unknown key is dropped, and a repeated key keeps the last
				// entry.
				if(job.has("description")){
					JSONArray jsa=job.getJSONArray("description");
					if(jsa!=null&&jsa.length()>0){
						for(int i=0;i<jsa.length();i++){
							
							PersonShare share=new PersonShare();
							JSONObject jb=jsa.getJSONObject(i);
							
							share.setTitle(jb.getString("title"));
							share.setContent(jb.getString("content"));
							// title, content and upload_status are required in every entry, even
							// one whose key later turns out not to match.
							share.setUpload_status(jb.getInt("upload_status"));
							
							if(jb.getString("key").trim().equals("experience")){
								share.setKey("experience");
								per.setExperience(share);
							}else if(jb.getString("key").trim().equals("success")){
								share.setKey("success");
								per.setSuccess(share);
							}else if(jb.getString("key").trim().equals("other")){
								share.setKey("other");
								per.setOther(share);
							}
						}
					}
				}
				
				return per;
			}
    	});
	}
	
	/**
	 * Only the result key is read, and it must be present and convertible to a boolean.
	 */
	public static GwxResponse<Boolean> parseUpdatePersonInfo(String jsonText) {
    	return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<Boolean>() {

			public Boolean onParseDataFieldJson(String dataJsonText) throws Exception {
				JSONObject job = new JSONObject(dataJsonText);
				return job.getBoolean("result");
			}
    	});
	}

	public static GwxResponse<List<Course>> parseCourseAll(String jsonText) {
    	return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<List<Course>> () {

			public List<Course> onParseDataFieldJson(String dataJsonText) throws Exception {
				return new ArrayList<Course>();
			}
    		
    	});
	}
	
	/**
	 * 老师头像图片上传
	 */
	public static GwxResponse<AvatarUpload> parseUserAvatarImageUpload(String jsonText){
    	// result is required, while avatar is copied only when the key is present, so a reply
    	// without it leaves the bean's avatar unset.
    	return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<AvatarUpload>() {
			public AvatarUpload onParseDataFieldJson(String dataJsonText) throws Exception {
				AvatarUpload avatar = new AvatarUpload();
				JSONObject job = new JSONObject(dataJsonText);
				if(job!=null){
					avatar.setResult(job.getBoolean("result"));
					if(job.has("avatar")){
						avatar.setAvatar(job.getString("avatar"));
					}
				}
				return avatar;
			}
		});
	}
	
}
