/*
 * Connects a Lua game layer to the Facebook SDK. Lua calls the static entry points with integer
 * handler ids; each call starts a login, share, invite, game request or Graph query, and the
 * outcome comes back as a string through Helper.executeScriptHandler under that id. Every field is
 * static: the pending handler ids, a one-shot FacebookCallBack, a cached friend array and the SDK
 * objects built in setContext. setContext has to run before anything else, because it sets the
 * activity, initializes the SDK, creates the shared CallbackManager and registers the login and
 * game-request callbacks that later calls rely on.
 */
package com.solnotec.jinhua;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a single set of state serves the whole process. A second request of
 * the same kind overwrites the stored handler id of the first one before its result arrives.
 */
public class FbBridge {
	/**
	 * Activity used to initialize the SDK, to post work to the UI thread, to host dialogs and to
	 * start intents. It is assigned only in setContext.
	 */
	static Cocos2dxActivity context;

	/**
	 * The one manager that the login registration and every dialog in this class attach their
	 * callbacks to.
	 */
	private static CallbackManager callbackManager;

	/**
	 * One-shot continuation left by newFacebookCallBack while a login is in progress. The login
	 * callback consumes it and then clears it.
	 */
	private static FacebookCallBack mFacebookCallBack;
	/**
	 * Kept in a field so that doShare can put this callback back after it temporarily registers
	 * its own login handler.
	 */
	private static FacebookCallback<LoginResult> loginCallback;
	private static GameRequestDialog requestDialog;
	/**
	 * Lua handler for doSdkLogin. Zero means nothing is pending; the success path delivers only
	 * when the value is above zero.
	 */
	private static int callbackId;
    
    /**
     * Handler for the current share. ShareResultHandler resets it to 0 after one delivery.
     */
    private static int shareCallbackId;
	/**
	 * Handler used by getFriendList. When it is replaced, the previous positive id is released
	 * through Cocos2dxLuaJavaBridge.
	 */
	private static int invitableFriendsCallbackId;
    /**
     * The data array from the last invitable-friends response. callbackFriendList reads it to
     * build its reply.
     */
    static JSONArray friendJson;
    private static int inviteCallbackId;
    
    /**
     * Stays at -1 until addListenerFunc stores a handler.
     */
    public static int luaListenerCallbackId = -1;
    public static String fbUrl = "";
    
	/**
	 * Needs to run on a thread that can create SDK dialogs, because it constructs the
	 * GameRequestDialog directly. Calling it again replaces the manager and registers a new set of
	 * callbacks.
	 */
	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
		FacebookSdk.sdkInitialize(context);
		//Facebook
		setCallbackManager(CallbackManager.Factory.create());
		        
		// This single login callback serves two kinds of caller. A pending FacebookCallBack set by
		// newFacebookCallBack takes priority and receives the raw AccessToken, or null on a cancel or
		// error. Otherwise the Lua handler in callbackId gets the JSON string. Each is cleared after
		// use so a later login does not fire it again.
		LoginManager.getInstance().registerCallback(getCallbackManager(), loginCallback = new FacebookCallback<LoginResult>() {
			
            @Override
			public void onSuccess(LoginResult result) {
                final AccessToken tokenData = result.getAccessToken();
				String token = tokenData.getToken();
                final String userid = tokenData.getUserId();

				// Built by string concatenation. For example, uid 123 and token abc give
				// {"uid":"123","access_token":"abc"}, the same shape that the cached-token path of
				// doSdkLogin sends.
				String data = "{\"uid\":\"" + userid + "\",\"access_token\":\"" + token + "\"}";
                if (null != mFacebookCallBack) {
                    mFacebookCallBack.execute(tokenData);
                    mFacebookCallBack = null;
                }
                else if(callbackId > 0){
		            Helper.executeScriptHandler(callbackId, data,false);
                    callbackId = 0;
                }
			}

			@Override
			public void onError(FacebookException error) {
				Log.v("", "onError");
                // Errors report "2" and cancels report "3", so the script can tell the two apart.
                // The stored id is cleared either way.
                Helper.executeScriptHandler(callbackId, "2",false);
                if (null != mFacebookCallBack) {
                    mFacebookCallBack.execute(null);
                }
                mFacebookCallBack = null;
                callbackId = 0;
			}

			@Override
			public void onCancel() {
				Log.v("", "onCancel");

                Helper.executeScriptHandler(callbackId, "3",false);
                if (null != mFacebookCallBack) {
                    mFacebookCallBack.execute(null);
                }
                mFacebookCallBack = null;
                callbackId = 0;
			}
        });
        // Created once here and reused by every SendInvite call. Its results always go to
        // sendInvite_callbackId.
        requestDialog = new GameRequestDialog(context);
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // A request id means the request was sent, reported as "0"; a missing id
                        // is reported as "2". The cancel and error strings below are passed
                        // through unchanged.
                        String id = result.getRequestId();
                        if (id != null) {
                            Helper.executeScriptHandler(sendInvite_callbackId, "0",true);
                            
                        } else {
                            Helper.executeScriptHandler(sendInvite_callbackId, "2",true);
                        }
                        
                    }
                    
                    @Override
                    public void onCancel() {
                        Helper.executeScriptHandler(sendInvite_callbackId, "qx",false);
                    }
                    
                    @Override
                    public void onError(FacebookException error) {
                        Helper.executeScriptHandler(sendInvite_callbackId, "cw",false);
                    }
                });
        
    }
 	/**
 	 * Reads pending app requests with whatever token is current; no login is attempted first. On
 	 * success it forwards only the first element of the response's data array.
 	 */
 	public static void onAppRequests(final int returnId){
 		
        final AccessToken token = AccessToken.getCurrentAccessToken();

        GraphRequest graphRequest = new GraphRequest(
                 token,
                "/me/apprequests",
                 null,
                 HttpMethod.GET,
                 new GraphRequest.Callback(){
			@Override
			public void onCompleted(GraphResponse response) {
                try {
		           JSONObject rJson = new JSONObject();  
                if(response!=null)
                {
		            FacebookRequestError error = response.getError();
		            if( null != error){
		                rJson.put("error", 0);
                        Helper.executeScriptHandler(returnId, rJson.toString(),true);
                        return;
		            }
                    String response_string = response.getRawResponse();
                    JSONObject json = new JSONObject(response_string);

                    // getJSONObject(0) throws JSONException when the data array is empty. The
                    // catch below turns that into {"error":0}.
                    JSONArray jarray = new JSONArray(json.getString("data"));
                    JSONObject data = jarray.getJSONObject(0);

                    // new Handler() binds to the Looper of the thread running this callback. The
                    // first request object is delivered 500 ms later instead of straight away.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Helper.executeScriptHandler(returnId,data.toString(),true);
                        }
                    };
                    handler.postDelayed(runnable, 500);
                }
                else
                {
                    rJson.put("error", 0);   
                    Helper.executeScriptHandler(returnId, rJson.toString(),true);    
                }
                } catch (JSONException e) {
                	Helper.executeScriptHandler(returnId, "{\"error\":0}",true);
                    e.printStackTrace();
                }
 
                
			}
        });
            graphRequest.executeAsync();
	}
	/**
	 * Clears the current token, so the next doSdkLogin or newFacebookCallBack has to show the
	 * login flow again.
	 */
	public static void doSdkLoginOut() {
		LoginManager.getInstance().logOut();
	}
	/**
	 * Set by SendInvite and read by the game-request callbacks registered in setContext.
	 */
	private static int sendInvite_callbackId = 0;
	
	/**
	 * friendIDs is expected to be a JSON array string of recipient ids, such as ["1","2"]. If
	 * parsing fails, the ids read before the failure are kept and the dialog still opens with
	 * them.
	 */
	public static void SendInvite(final String title,final  String uid, final String friendIDs, int _callbackId)
	{
		sendInvite_callbackId = _callbackId;
		context.runOnUiThread(new Runnable() { 
			@Override
			public void run() {
                long date =  System.currentTimeMillis();
				// The request payload is the uid joined to the current millisecond count; for
				// example, uid 42 at 1000 gives "42_1000".
				final String data = uid +"_"+ date;
                List<String> friendIDList = new ArrayList<String>();
                try {
                    JSONArray jsonArray = new JSONArray(friendIDs);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Log.d("teen patti",jsonArray.getString(i));
                        friendIDList.add(jsonArray.getString(i));
                    }
                    
                }catch(JSONException e) {
                    e.printStackTrace();
                }
                
                GameRequestContent.Builder content =  new GameRequestContent.Builder();
                content.setRecipients(friendIDList);
                content.setMessage(title);
                content.setData(data);//玩家用户ID

				// The dialog must be shown from the UI thread, which is why this whole body is
				// posted through runOnUiThread.
				requestDialog.show(content.build());
			}
		});
	}
	/**
	 * Sends the current token at once when it exists and has not expired. Otherwise it starts a
	 * login whose result reaches the callback registered in setContext, which reads callbackId.
	 */
	public static void doSdkLogin(final int _callbackId) {

        callbackId = _callbackId;
		if(AccessToken.getCurrentAccessToken()!=null&&AccessToken.getCurrentAccessToken().getPermissions()!=null)
		{
			final Date expires = AccessToken.getCurrentAccessToken().getExpires();
			Date now = Calendar.getInstance().getTime();
	
			// compareTo returns a positive value only when the expiry lies after the present
			// moment, that is, when the token is still valid.
			int c = expires.compareTo(now);
			if (c > 0) 
			{
                AccessToken tokenData = AccessToken.getCurrentAccessToken();
                String token = tokenData.getToken();
                String userid = tokenData.getUserId();

                String data = "{\"uid\":\"" + userid + "\",\"access_token\":\"" + token + "\"}";

                if(callbackId > 0){
                    Helper.executeScriptHandler(callbackId, data,false);
                    callbackId = 0;
                }

                return;
			}
		}

		// Asks for both permissions. The outcome arrives asynchronously in loginCallback, which
		// reports the same JSON, "2" or "3".
		LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "user_friends"));
	}

	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public static void setCallbackManager(CallbackManager callbackManager) {
		FbBridge.callbackManager = callbackManager;
	}

	/**
	 * Returns true only when a token exists, its permission set contains the requested name and it
	 * has not expired.
	 */
	public static boolean isValidToken(String permission) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return (token != null && token.getPermissions().contains(permission) && !token.isExpired());
	}

	/**
	 * Shares straight away when the token already has public_profile. Otherwise it logs in first
	 * and then shares; the outcome goes to shareCallbackId through ShareResultHandler.
	 */
	public static void doShare(final String title, final String content, final String url, final String imageUrl,final int callbackId)
	{
		shareCallbackId = callbackId;
		if (isValidToken("public_profile")) {
			Share(title, content, url, imageUrl);
		} else {
            context.runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    
            		// Swaps in a login callback that belongs only to this share. Each branch
            		// re-registers loginCallback first, because otherwise later logins would keep
            		// landing here instead of in the shared handler.
            		LoginManager.getInstance().registerCallback(getCallbackManager(), 
            			new FacebookCallback<LoginResult>() {
        	                @Override
    	                    public void onSuccess(LoginResult result) {
        	                	LoginManager.getInstance().registerCallback(getCallbackManager(), loginCallback);
        	                	Share(title, content, url, imageUrl);
        	                }

        	                @Override
        	                public void onCancel() {
        	                	LoginManager.getInstance().registerCallback(getCallbackManager(), loginCallback);
        	                	ShareResultHandler(false);
        	                }

                            @Override
                            public void onError(FacebookException error) {
        	                	LoginManager.getInstance().registerCallback(getCallbackManager(), loginCallback);
            	            	ShareResultHandler(false);
                            }
    	            });
    		
    				LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
                }
            });
        }
	   
	}

	/**
	 * Waits for a usable token through newFacebookCallBack. A null token, an error response or a
	 * parse failure returns {"error":0}; success returns the raw data array of the friends query
	 * as a string.
	 */
	public static void getAppUsers(final int returnId)
	{
		newFacebookCallBack(new FacebookCallBack() {
            @Override
            public void execute(AccessToken tokenData) {
				if (tokenData == null) {
					Helper.executeScriptHandler(returnId, "{\"error\":0}",false);
					return;
				}
				//Asynchronous request for access to the user's friends (using app)
				Bundle params = new Bundle();
				params.putString("filters", "app_users");
        		 
				final AccessToken token = AccessToken.getCurrentAccessToken();

				// Queries /me/friends with the current token and no extra parameters.
				GraphRequest graphRequest = new GraphRequest(
						 token,
				    "/me/friends",
				     null,
				     HttpMethod.GET,
				     new GraphRequest.Callback() {
					     @Override
					     public void onCompleted(GraphResponse response) {
					        try {
					            if(response!=null)
					            {
						            FacebookRequestError error = response.getError();
						            if( null != error){
										   Helper.executeScriptHandler(returnId, "{\"error\":0}",false);
						                   return;
						            }
			            			String rawResponse = response.getRawResponse();
			            			JSONObject json = new JSONObject(rawResponse);
			            			JSONArray appusers = new JSONArray(json.getString("data"));
			            			Helper.executeScriptHandler(returnId,appusers.toString(),false);						    
			            		}
			            		else
			            		{
									Helper.executeScriptHandler(returnId, "{\"error\":0}",false);
			            		}

			            			
		            		} catch (JSONException e) {
								Helper.executeScriptHandler(returnId, "{\"error\":0}",false);
			                    e.printStackTrace();
					        }

						    }
				     });
	                    
				        graphRequest.executeAsync();
							   
              }
    	}, "user_friends");
	}

	/**
	 * Goes through newFacebookCallBack so that a login can happen first. A null token returns
	 * {"error":0}; otherwise getFriendList takes over the same handler id.
	 */
	public static void getFBFriendList(final int returnId)
	{
		newFacebookCallBack(new FacebookCallBack() {
            @Override
            public void execute(AccessToken tokenData) {
                if (tokenData == null) {
                    Helper.executeScriptHandler(returnId, "{\"error\":0}",false);
                    return;
                }
                getFriendList(returnId);
            }
        }, "user_friends");
	}

	/**
	 * Delivers {"success":true} or {"success":false} once. After that it clears shareCallbackId,
	 * so a repeated callback sends nothing.
	 */
	public static void ShareResultHandler(boolean isSuccess) {
		JSONObject object = new JSONObject();
		try {
			object.put("success", isSuccess);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(shareCallbackId > 0){
            Helper.executeScriptHandler(shareCallbackId, object.toString(),true);
            shareCallbackId = 0;
		}
	}

	/**
	 * The title becomes the hashtag and the content becomes the quote. Each call creates a new
	 * ShareDialog registered on the shared manager; success, cancel and error all end in
	 * ShareResultHandler.
	 */
	public static void Share(final String title, final String content, final String url, final String imageUrl) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .setQuote(content)
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag(title).build())
                        .build();
                        
				FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Log.d("fb_share","onSuccess");
						ShareResultHandler(true);
					}
					@Override
					public void onCancel() {
						Log.d("fb_share","onCancel");
						ShareResultHandler(false);
					}
					@Override
					public void onError(FacebookException error) {
						Log.d("fb_share","onError");
						ShareResultHandler(false);
					}
				};
                
                ShareDialog shareDialog = new ShareDialog(context);
                shareDialog.registerCallback(getCallbackManager(), shareCallback);
                shareDialog.show(linkContent);
										
			}
		});
	}

	/**
	 * Does nothing when AppInviteDialog.canShow() is false, and registers no result callback, so
	 * no script handler is ever notified.
	 */
	public static void InviteDialog(final String appLinkUrl) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .build();
					AppInviteDialog.show(context, content);
				}
			}
		});
	}


    /**
     * Reports {"success":false} straight away when the dialog cannot be shown. Otherwise the
     * dialog's success, cancel or error outcome goes to InivteResultHandler.
     */
    static public void doInviteFriends(String url,String imgUrl,int callbackId){
        inviteCallbackId = callbackId;
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .setPreviewImageUrl(imgUrl)
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(context);
            appInviteDialog.registerCallback(getCallbackManager(),
                new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        InivteResultHandler(true);
                    }
                    @Override
                    public void onCancel() {
                        InivteResultHandler(false);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        InivteResultHandler(false);
                    }
                }
            );
            appInviteDialog.show(content);
        } 
        else {
            InivteResultHandler(false);
        }
    }

    /**
     * Unlike ShareResultHandler, this one calls the script handler even when inviteCallbackId is
     * 0, and then resets it.
     */
    static public void InivteResultHandler(boolean isSuccess){
        JSONObject object = new JSONObject();
        try {
            object.put("success", isSuccess);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        Helper.executeScriptHandler(inviteCallbackId, object.toString(), true);
        inviteCallbackId = 0;
    }



   /**
    * "publish_actions" runs callBack at once only if that permission is granted and the token has
    * not expired; otherwise it starts a login and stores callBack. Any other permission name runs
    * callBack as soon as a token with a permission set exists, without checking that permission or
    * the expiry. On that path callBack is stored before the login begins.
    */
   public static void newFacebookCallBack(FacebookCallBack callBack,String permission) {
		
		if(permission.equals("publish_actions"))
		{
			boolean hasPermission = false;

            if(AccessToken.getCurrentAccessToken()!=null&&AccessToken.getCurrentAccessToken().getPermissions()!=null)
			{
				Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
				// A linear search of the permission set that stops at the first exact match.
				Iterator<String> it = permissions.iterator();
				while(it.hasNext())
				{
				    String str = it.next();
				    if(str.equals(permission))
				    {
						hasPermission = true;
				    	break;
				    }
				}
			}
			if(hasPermission)
			{
				final Date expires = AccessToken.getCurrentAccessToken().getExpires();
                
				Date now = Calendar.getInstance().getTime();

				int c = expires.compareTo(now);      
				if(c > 0)
				{
					callBack.execute(AccessToken.getCurrentAccessToken());
					return;
				}
			}
			
			LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList( "public_profile"));
			mFacebookCallBack = callBack;
			
			
		}
		else
		{
			if(AccessToken.getCurrentAccessToken()!=null&&AccessToken.getCurrentAccessToken().getPermissions()!=null)
			{
				callBack.execute(AccessToken.getCurrentAccessToken());
			}
			else{
                mFacebookCallBack = callBack;
				LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList( "public_profile", "user_friends"));
			}
		}
      }
	
	/**
	 * Replaces the stored handler id and then fetches /me/invitable_friends. The parsed data array
	 * is cached in friendJson and turned into the reply by callbackFriendList.
	 */
	private static void getFriendList(final int returnId){
		Log.d("cocos2d-x debug info", "iddddd" + FbBridge.invitableFriendsCallbackId);
		
		if(FbBridge.invitableFriendsCallbackId > 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(FbBridge.invitableFriendsCallbackId);
		}
		FbBridge.invitableFriendsCallbackId = returnId;
		
		final AccessToken token = AccessToken.getCurrentAccessToken();

		GraphRequest graphRequest = new GraphRequest( 
			token,
    		"/me/invitable_friends",
     		null,
     		HttpMethod.GET,
     		new GraphRequest.Callback(){
	    		
	    		@Override
			    public void onCompleted(GraphResponse response) {
			        try {
							            
		                if(response!=null)
		                {
				            FacebookRequestError error = response.getError();
				            if( null != error){
								   Helper.executeScriptHandler(invitableFriendsCallbackId, "{\"error\":0}",false);
				                   return;
				            }
		            		String rawResponse = response.getRawResponse();
		            		
		            		JSONObject json = new JSONObject(rawResponse);
		            		// Stored in a static field rather than passed along, because
		            		// callbackFriendList reads it from inside a posted Runnable.
		            		FbBridge.friendJson = new JSONArray(json.getString("data"));
		
		            		callbackFriendList(1,invitableFriendsCallbackId);
		            			    
		            	}
		            	else
		            	{
							Helper.executeScriptHandler(invitableFriendsCallbackId, "{\"error\":0}",false);
							
		            	}

		            		
	            	} catch (JSONException e) {
						Helper.executeScriptHandler(invitableFriendsCallbackId, "{\"error\":0}",false);
		                e.printStackTrace();
		            }
		              

				}
		    });


		graphRequest.executeAsync();
	}

	/**
	 * Maps each friend to {"pic","id","name"}. For example,
	 * {"id":"7","name":"A","picture":{"data":{"url":"u"}}} becomes
	 * {"pic":"u","id":"7","name":"A"}. A missing key in any entry fails the whole list with
	 * {"error":0}, and an empty or absent cache fails the same way. The finished array is sent
	 * after 100 ms.
	 */
	public static void callbackFriendList(int usersurl,final int returnId ){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if( null == friendJson || friendJson.length() < 1 ){
					Helper.executeScriptHandler(returnId, "{\"error\":0}",true);
     				return;
				}
			
				try{					

					JSONArray rJSONArray = new JSONArray();
				     for (int i=0; i < friendJson.length(); i++) {
				     	
				     	JSONObject data = friendJson.getJSONObject(i);
				     	JSONObject picture = data.getJSONObject("picture");
            			JSONObject pictureData = picture.getJSONObject("data");

            			String _pic = pictureData.getString("url");
            			String _id = data.getString("id");
            			String uname = data.getString("name");
            			
            			JSONObject userData  = new JSONObject();
            			userData.put("pic",_pic);
            			userData.put("id", _id);
            			userData.put("name", uname);
            			rJSONArray.put(userData);

				     }
					Log.v("retunid","retunid=" + returnId);
					
					 Handler handler = new Handler();
			            Runnable runnable = new Runnable() {
			                @Override
			                public void run() {
			                	Helper.executeScriptHandler(returnId,rJSONArray.toString(),true); 
			                }
			            };
		            handler.postDelayed(runnable, 100);

				}
				catch(JSONException e) {
					Helper.executeScriptHandler(returnId, "{\"error\":0}",true);
				}

				 
			}
		});
	}


	public static void goHomePage(String id,String name){

		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+id));
			context.startActivity(i);
		}
		catch (Exception e){
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + name)));
		}

	}
    
    /**
     * Stores the listener and then checks for a pending notification type. A positive numeric type
     * is sent as "notification:N"; for example, "3" becomes "notification:3". An empty type sends
     * nothing, and a non-numeric one makes parseInt throw NumberFormatException.
     */
    public static void addListenerFunc(int returnId) {
        
        luaListenerCallbackId = returnId;
        
        String type = Helper.getNotificationType();
        Log.d("teen patti","get msg type:" + type);
        if (luaListenerCallbackId > 0 && type.length()>0) {
            if(Integer.parseInt(type)>0) {
                String content = "notification:" + Integer.parseInt(type);
                Log.d("teen patti","msg content:" + content);
                Helper.executeScriptHandler(luaListenerCallbackId, content,true);
            }
        }
                
    }

}
