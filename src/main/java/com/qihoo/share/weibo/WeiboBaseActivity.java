/*
 * Hosts the Weibo SDK interactions for WeiboShareProvider. The starting Intent's type extra
 * selects either OAuth login through SsoHandler or building a Weibo message from a parcelled
 * ShareParam, and an Intent with no type is handled as the SDK returning a share response. Results
 * go through ShareManager.postResult to the static callback that the provider sets before launch,
 * and the activity finishes after posting. The app key and redirect URL come from
 * WeiboShareProvider's static fields, and access tokens for share requests come from the
 * com.qihoo.share preferences.
 */
package com.qihoo.share.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.qihoo.share.framework.OauthParam;
import com.qihoo.share.framework.ShareCallback;
import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareResult;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboBaseActivity extends Activity implements
		IWeiboHandler.Response {

	/**
	 * Shared by every instance and set by WeiboShareProvider just before starting the activity, so
	 * a later share replaces it.
	 */
	public static ShareCallback callback = null;
	/**
	 * Created in onCreate and used by onNewIntent to route SDK responses back to onResponse.
	 */
	private IWeiboShareAPI shareApi = null;
	
	/**
	 * Set only for OAuth launches; onActivityResult forwards to it.
	 */
	private SsoHandler ssoHandler;
	
	@Override
	@SuppressLint("NewApi")
	public void finish(){
		super.finish();
		new StringBuilder("finish: sdk-").append(Build.VERSION.SDK_INT).append("; isTaskRoot-").append(isTaskRoot()).append(";mIsRestroedToTop-").append(restoredToTop);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTaskRoot() && restoredToTop) {
			
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			
			/**
			 * flag=1 MOVE_TASK_WITH_HOME
			 * flag=2 MOVE_TASK_NO_USER_ACTION
			 **/
			am.moveTaskToFront(getTaskId(),ActivityManager.MOVE_TASK_NO_USER_ACTION);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			
	        // Depends on WeiboShareProvider.appKey, which is set only when a WeiboShareProvider is
	        // constructed.
	        shareApi = WeiboShareSDK.createWeiboAPI(this, WeiboShareProvider.appKey);
	        
	        
	        Intent intent = getIntent();
	        String action = intent.getStringExtra("type");
	        
	        if(action!=null){
	        	if("type_oauth".equals(action)){
	        		OauthParam oauthParam = intent.getParcelableExtra("ShareParam");
	    	        if(oauthParam!=null){
	    	        	// An empty or missing configured redirect URL falls back to a built-in
	    	        	// callback address, and an empty scope falls back to a fixed list of Weibo
	    	        	// permissions.
	    	        	String url = TextUtils.isEmpty(WeiboShareProvider.redirectUrl)?"http://my.video.example/oauthlogin/callback":WeiboShareProvider.redirectUrl;
	    	            String scope = TextUtils.isEmpty(oauthParam.getScope())?"email,direct_messages_read,direct_messages_write," +
	    	            		"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
	    	            		"follow_app_official_microblog,invitation_write":oauthParam.getScope();
	    	    		AuthInfo authInfo = new AuthInfo(this, WeiboShareProvider.appKey, url, scope);
	    	    		ssoHandler = new SsoHandler(this, authInfo);
	    	            // WeiboAuthCallback posts the result and finishes this activity once
	    	            // authorization ends.
	    	            ssoHandler.authorize(new WeiboAuthCallback(this));
	    	        }else{
	    	        	// Without OAuth parameters there is nothing to start, so the activity
	    	        	// closes without posting a result.
	    	        	finish();
	    	        }
	        	}else if("type_share".equals(action)){
	        		ShareParam shareParams = intent.getParcelableExtra("ShareParam");
	    	        if(shareParams!=null){
	    	        	// The message type picks the payload: text is sent as a single TextObject,
	    	        	// a web page as a multi-message with page, image and text, and a local
	    	        	// image as a single ImageObject.
	    	        	switch (shareParams.getMessageType()) {
	    	            case ShareParam.MSG_TYPE_TEXT:
	    	            	WeiboMessage sendEntity = new WeiboMessage();
	    	            	TextObject text = new TextObject();
	    	            	text.text = shareParams.getText();
	    	            	sendEntity.mediaObject = text;                    	
	    	            	shareMessage(sendEntity);
	    	            	break;
	    	            case ShareParam.MSG_TYPE_WEBPAGE:
	    	            	WeiboMultiMessage multiEntity = new WeiboMultiMessage();
	    	                WebpageObject webpageObject = new WebpageObject();
	    	                webpageObject.title = shareParams.getTitle();
	    	                webpageObject.description = shareParams.getDescription();
	    	                // The description falls back to the text and then to an empty string,
	    	                // so the web page object never carries a null description.
	    	                if (webpageObject.description == null) {
	    	                	webpageObject.description = shareParams.getText();
	                        }
	                        if (webpageObject.description == null) {
	                        	webpageObject.description = "";
	                        }
	    	                webpageObject.identify = Utility.generateGUID();
	    	                webpageObject.defaultText = shareParams.getText();
	    	                webpageObject.actionUrl=shareParams.getWebUrl();

	    	                // Web page shares require a thumbnail; without one the request is
	    	                // abandoned with a -2 failure result.
	    	                if(shareParams.getThumbData()!=null){
	    	                	webpageObject.thumbData = shareParams.getThumbData();
	    	                }else{
	    	                	ShareResult result = new ShareResult("缺少thumb数据");
	    	            		ShareManager.postResult(this,callback, result);
	    	            		finish();
	    	            		return;
	    	                }
	    	                multiEntity.mediaObject = webpageObject;

	    	                // 设置 Image 数据
	    	                ImageObject imgEntity = new ImageObject();
	    	                // Image bytes are decoded into a bitmap only when present; otherwise
	    	                // an empty ImageObject is attached.
	    	                if(shareParams.getImageData()!=null){
	    	                	imgEntity.setImageObject(BitmapFactory.decodeByteArray(shareParams.getImageData(), 0, shareParams.getImageData().length));
	    	                }
	    	                
	    	                multiEntity.imageObject = imgEntity;
	    	                // 设置 text 数据
	    	                TextObject textObject = new TextObject();
	    	                // The text part uses the raw description, not the fallback chosen for
	    	                // the web page object.
	    	                textObject.text = shareParams.getDescription();
	    	                multiEntity.textObject = textObject;
	    	                
	    	                SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();

	    	                // The current time in milliseconds serves as the request's transaction
	    	                // id.
	    	                req.transaction = String.valueOf(System.currentTimeMillis());
	    	                req.multiMessage = multiEntity;
	    	                sendRequest(req);
	    	                break;
	    	            case ShareParam.MSG_TYPE_IMAGE_LOCAL:
	    	            	WeiboMessage messageEntity = new WeiboMessage();
	    	                ImageObject imageObject = new ImageObject();
	    	                if(shareParams.getImageData()!=null){
	    	                	imageObject.setImageObject(BitmapFactory.decodeByteArray(shareParams.getImageData(), 0, shareParams.getImageData().length));
	    	                }
	    	                messageEntity.mediaObject = imageObject;
	    	                shareMessage(messageEntity);
	    	                break;
	    	        	}	
	    	        }else{
	    	        	finish();
	    	        }
	        	}
	        	
	        }else{
	        	// With no type extra, an activity restored from saved state handles its launching
	        	// Intent as an SDK response, while a fresh launch just closes.
	        	if (savedInstanceState != null) {
	        		shareApi.handleWeiboResponse(getIntent(), WeiboBaseActivity.this);
		        }else{
		        	finish();
		        }
	        }
		}catch (Exception e) {
			// Any exception posts a failure result and closes the activity.
			e.printStackTrace();
			ShareManager.postResult(this, callback, new ShareResult(e.toString()));
			finish();			
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			// Records that the Intent brought this activity forward, so finish() knows to move the
			// task to the front.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				restoredToTop = true;
			}
			
			// The SDK parses the returned Intent and calls onResponse, which posts the result and
			// finishes.
			shareApi.handleWeiboResponse(intent, WeiboBaseActivity.this);
		}catch (Exception e) {
			e.printStackTrace();
			ShareManager.postResult(this, callback, new ShareResult(e.toString()));
			finish();			
		}
	}
	
	/**
	 * Set only in onNewIntent and read in finish().
	 */
	private boolean restoredToTop = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch finishes the activity without posting a result.
		finish();
		return true;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		new StringBuilder("taskid: ").append(getTaskId());
		// Maps SDK error codes 0, 1 and 2 to success, cancel, and a -2 failure carrying the SDK
		// message; any other code is posted as success.
		switch (baseResp.errCode) {
		case 0:
			//分享成功
			ShareResult sResult = new ShareResult(0);
			ShareManager.postResult(this, callback, sResult);
			break;
		case 1:
			// 分享取消
			ShareResult cResult = new ShareResult(-1);
			ShareManager.postResult(this, callback, cResult);
			break;
		case 2:
			// 分享失败
			ShareResult fResult = new ShareResult(baseResp.errMsg);
			ShareManager.postResult(this, callback, fResult);
			break;
		default:
			ShareResult ertResult = new ShareResult(0);
			ShareManager.postResult(this, callback, ertResult);
			break;
		}
		// Finishes after every response, whatever the code.
		finish();
	}
	
	/**
	 * Wraps a single-object message in a send request stamped with the current time as its
	 * transaction id.
	 */
	private void shareMessage(WeiboMessage weiboMessage) {
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        sendRequest(request);
    }

	private void sendRequest(BaseRequest sendRequest) {
		// Uses the same redirect fallback as the OAuth path with the fixed scope list, ignoring
		// any scope from OauthParam.
		String url = TextUtils.isEmpty(WeiboShareProvider.redirectUrl)?"http://my.video.example/oauthlogin/callback":WeiboShareProvider.redirectUrl;
		AuthInfo authInfo = new AuthInfo(this, WeiboShareProvider.appKey, url, "email,direct_messages_read,direct_messages_write," +
        		"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
        		"follow_app_official_microblog,invitation_write");
		Context appContext = this.getApplicationContext();
		Oauth2AccessToken accessToken = null;
		if (appContext != null) {
            accessToken = new Oauth2AccessToken();
            // Stored credentials are read from the com.qihoo.share preferences; missing entries
            // give an empty uid and token and an expiry of 0.
            SharedPreferences pref = appContext.getSharedPreferences("com.qihoo.share", Context.MODE_APPEND);
            
            accessToken.setUid(pref.getString("uid", ""));
            accessToken.setToken(pref.getString("access_token", ""));
            accessToken.setExpiresTime(pref.getLong("expires_in", 0));
        }
 
		
		new StringBuilder("accessToken.getUid  ").append(accessToken.getUid());
		String token = "";
		if(accessToken!=null){
			token = accessToken.getToken();
		}
		// The listener acts only on onComplete, saving the token the SDK returns; exceptions and
		// cancellation do nothing here, and the share outcome arrives through onResponse.
		shareApi.sendRequest(WeiboBaseActivity.this, sendRequest, authInfo, token, new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				
			}
			
			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				BaseSearchActivity.saveAccessToken(WeiboBaseActivity.this.getApplicationContext(),newToken);
        	}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
}
