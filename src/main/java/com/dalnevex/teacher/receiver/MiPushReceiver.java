/*
 * Receives Xiaomi push messages and command results, and sets up push registration and topic
 * subscriptions. When running in the app's main process, startPushService registers the app,
 * subscribes to an "all" topic and a per-version topic, and starts a one-shot Baidu location
 * request whose listener subscribes to a per-city topic. Incoming messages are parsed into a
 * MiPushEntity and passed through a Handler to onReceiveMiPush, which opens a web page or
 * refreshes the course screen depending on the message type. The city topic and the location
 * client are static, so they are shared across calls to startPushService and across receiver
 * instances.
 */
package com.dalnevex.teacher.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentalor.util.AppInfoUtil;
import com.rentalor.util.LogMgr;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dalnevex.teacher.activity.RegCodeBrowserActivity;
import com.dalnevex.teacher.activity.course.CourseProgress;
import com.dalnevex.teacher.bean.common.MiPushEntity;
import com.dalnevex.teacher.jsonutil.CommonJsonUtil;
import com.dalnevex.teacher.util.BaiduUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * @explain 小米推送消息
 */
public class MiPushReceiver extends PushMessageReceiver {
	//小米推送id
	private final static String MI_PUSH_ID = "YOUR_MI_PUSH_APP_ID";
	//小米推送key
	private final static String MI_PUSH_KEY = "YOUR_MI_PUSH_APP_KEY";
	
	//百度地图定位
	static LocationClient mLocClient;
	//定位城市的主题
	private static String mCityTag;
	
	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs this receiver.
	 * Messages sent by onReceiveMessage are dispatched there and handed to onReceiveMiPush.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			MiPushEntity mpe = (MiPushEntity)msg.obj;
			onReceiveMiPush(mpe);
		};
	};
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
		if(null == cmdMessage)
			return;		
		// Only register and subscribe results are examined, and for both only a debug log line is
		// written; a result code of 0 is treated as success.
		String command = cmdMessage.getCommand();  
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {  
            if (cmdMessage.getResultCode() == 0) {  
            	if (LogMgr.isDebug()) {
	 				  LogMgr.i("MiPushReceiver onCommandResult COMMAND_REGISTER success");
	 			}		
            } else {
                if (LogMgr.isDebug()) {
 				  LogMgr.i("MiPushReceiver onCommandResult COMMAND_REGISTER failed");
 			}
            }  
  
          
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {  
            if (cmdMessage.getResultCode() == 0) {  
            	if (LogMgr.isDebug()) {
	 				  LogMgr.i("MiPushReceiver onCommandResult COMMAND_SUBSCRIBE_TOPIC success");
	 			}	
            	
            }else{
            	 if (LogMgr.isDebug()) {
     				  LogMgr.i("MiPushReceiver onCommandResult COMMAND_SUBSCRIBE_TOPIC failed"); 
     			}
            }
        }  
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage miMessage) {
		if(LogMgr.isDebug()){
			 LogMgr.i("MiPushReceiver onReceiveMessage is called. " + miMessage.toString());  
		}
		if(null != miMessage){
			//解析推送内容
			MiPushEntity mpe = CommonJsonUtil.parseMiPush(miMessage.getContent());
			// The entity carries the Context so the handler can start activities with it later;
			// the work is posted through mHandler instead of being done in this callback.
			mpe.setContext(context);
			Message msg = mHandler.obtainMessage();
			msg.obj = mpe;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 根据类型处理小米消息
	 * @param mpe
	 */
	private void onReceiveMiPush(MiPushEntity mpe){
		// Web-view messages open the browser activity with the message's link and title, and the
		// three course types all refresh the course progress screen. Any other type is dropped
		// without action.
		if (mpe.isTypeWebView()) {
			RegCodeBrowserActivity.startActivity(mpe.getContext(), mpe.getExtend(), mpe.getTitle(), "", "", "");
		} else if (mpe.isTypeCourseList() || mpe.isTypeCourseDetail() || mpe.isTypeCourseVideoList()) {
			CourseProgress.refreshActivityForPush(mpe.getContext());
		}
	}
	
	
	/**
	 * 启动小米推送服务
	 * @param context
	 */
	public static void startPushService(Context context) {
		// Registration and all topic work run only in the main process; the debug logger further
		// down is installed in every process.
		if(shouldInit(context)){
			//启动小米推送
			MiPushClient.registerPush(context, MI_PUSH_ID, MI_PUSH_KEY); 
			//订阅all主题
			MiPushClient.subscribe(context,"all",null); 
			//订阅当前的版本
			MiPushClient.subscribe(context,"version." + AppInfoUtil.getVersionName(),null); 
			//取消订阅城市
			if(mCityTag != null){
				// Unsubscribes the city topic left by an earlier location fix; a new fix
				// subscribes again from PushBDLocationListener.
				MiPushClient.unsubscribe(context,mCityTag,null);
			}
			
			// A non-null client means an earlier location request has not yet been torn down, so
			// no second request is started.
			if(mLocClient == null){
				startBDLocation(context);  
			}
		}
		
		//是否debug模式
		if (LogMgr.isDebug()) {
			// Routes the push SDK's own log output into LogMgr while debugging.
			LoggerInterface newLogger = new LoggerInterface() {  
		        @Override  
		        public void setTag(String tag) {  
		             
		        }  
		  
		        @Override  
		        public void log(String content, Throwable t) {  
		        	 LogMgr.i("mi push Content: " + content);  
		             LogMgr.w("mi push Throwable: " + t.getMessage());  
		        }  
		  
		        @Override  
		        public void log(String content) {  
		        	 LogMgr.i("mi push " + content);  
		        }  
		    };  
		    Logger.setLogger(context, newLogger); 
		}   
	}
	
	
	/**
	 * 是否运行在主进程中，只在主进程初始化小米推送
	 * @param context
	 * @return
	 */
	private static boolean shouldInit(Context context) {
		try {
			ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));
			// Matches this process's pid against the running processes; only an entry whose name
			// equals the package name counts as the main process. Any exception thrown here makes
			// the method return false, so push is not initialised.
			List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
			String mainProcessName = context.getPackageName();
			int myPid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				if (info.pid == myPid && mainProcessName.equals(info.processName)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
   /**
    * 接收城市定位消息
    * @param context
    */
	private static void startBDLocation(Context context){
		try {  
			// Builds the shared client with the default option from BaiduUtil and a listener
			// holding this context, then starts the request.
			mLocClient = new LocationClient(context);
			mLocClient.setLocOption(BaiduUtil.getDefaultLocationOption());
			mLocClient.registerLocationListener(new PushBDLocationListener(context)); //注册监听函数        
			mLocClient.start();
		}catch(Exception e){
			//置空，下次启动推送时重新定位
			mLocClient = null;
		}
		        
	}
	
	
	/**
	 * 小米推送获取城市定位的Listener
	 *
	 */
	static class PushBDLocationListener implements BDLocationListener {
		Context mContext;
		private Handler mUiHandler;
		PushBDLocationListener(Context context){
			mContext = context;
			// Bound to the Looper of the thread that creates the listener; used to tear down the
			// shared client after the first location callback.
			mUiHandler = new Handler();
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location             
		      if (location != null && null != location.getCity()) {
		    	  // For example, city "X" gives the topic "com.dalnevex.student.city.X".
		    	  mCityTag = "com.dalnevex.student.city."+location.getCity();
		    	  // Subscribes with the Context captured at construction. Each fix replaces
		    	  // mCityTag, and the next startPushService run unsubscribes the previous value.
		    	  MiPushClient.subscribe(mContext,mCityTag,null);
		    	  if (LogMgr.isDebug()) {
		    		  LogMgr.d("mi push get city tag = "+mCityTag);
		    	  }
		      }
		      //定位一次后停止定位
		      mUiHandler.post(new Runnable() {
		          public void run() {
		        	  // The null check makes any later posted teardown do nothing. Clearing
		        	  // mLocClient lets the next startPushService call start a new location
		        	  // request.
		        	  if (mLocClient != null) {
		        		  mLocClient.unRegisterLocationListener(PushBDLocationListener.this); //注销监听函数
		        		  mLocClient.stop();
		        		  mLocClient = null;
				  	      mContext = null;
		        	  }   	  
		          }
              });

		}
		
	}
	
}
