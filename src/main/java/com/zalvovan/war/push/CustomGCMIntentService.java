package com.zalvovan.war.push;

import android.os.Bundle;
import android.util.Log;

import com.zalvovan.push.GCMIntentService;
import com.zalvovan.war.util.ActivityAliveChecker;
import com.zalvovan.war.util.CustomUnityProtocol;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fcm을 수신하는 역할을 수행하는 클래스
 */
public class CustomGCMIntentService extends GCMIntentService {
	@Override
	public void onMessageReceived(String from, Bundle msg) {
		// Only messages carrying "activeIgnore" can skip the system notification; all others
		// always go to the base handler.
		if (msg.containsKey("activeIgnore"))
		{
			Log.i("activeIgnore", "ActiveIgnore Push.");
			// 설명 : 
			//        메시지 수신시 Fcm 메시지에 "activeIgnore" 키값이 있을 경우와 
			//        메시지 수신시 포그라운드 상태일 경우 아래 함수를 호출합니다.
			//
			if (ActivityAliveChecker.getState() == ActivityAliveChecker.ACTIVE)
			{
				// While active, the alert becomes an in-app toast instead of a notification, so
				// the base handler is not called.
				JSONObject jsonRecvObj = new JSONObject();
				try {
					jsonRecvObj.put("message", decodeString(msg.getString("alert")));
					CustomUnityProtocol.getInstance().sendMessage(CustomUnityProtocol.COMMAND.TOAST, jsonRecvObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 설명 : 
				//        ActiveIgnore 알림은 알림 수신시 메시지만 확인합니다.
				//
			}
			else
			{
				super.onMessageReceived(from, msg);
			}
		}
		else
		{
			super.onMessageReceived(from, msg);
		}
	}
	
	/**
	 * Returns the input unchanged if URL decoding throws, so a malformed alert still shows as raw
	 * text.
	 */
	private String decodeString(String str) {
		String result = str;
		try {
			result = URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			// 디코딩에 실패하면 원래 문자열을 그대로 반환합니다.
		}
		return result;
	}
}
