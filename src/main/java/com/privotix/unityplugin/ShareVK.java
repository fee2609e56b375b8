/*
 * Connects a Unity game to the VK Android SDK for login, user profile lookup, the share dialog,
 * the friend list and sending messages, and reports results to a named Unity game object through
 * UnitySendMessage. configDeveloperInfo initializes the SDK on the UI thread and setGameObjectName
 * names the receiver; while that name is empty every result is dropped. Login runs from login() to
 * VK authorization, then the host's onActivityResult, then getUserInformation, then
 * mLoginRequestListener, which fills mDictinaryData for getValue. Login results that arrive while
 * paused are held in mPendingAction and replayed by onResume; share, friend-list and message
 * results are sent at once. logout and the token tracker both clear the shared maps and the login
 * flag.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.methods.VKApiMessages;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class ShareVK {
	private static final String TAG = "ShareVK";
	
	/**
	 * Permissions requested from VK when login() opens the authorization screen.
	 */
	private static final String[] sMyScope = new String[] {
		"friends",
		"wall",
		"photos",
		"messages",
		"docs",
    };
	
	/**
	 * Codes stored in mPendingAction; 0 means no login result is waiting.
	 */
	private static int PENDING_ACTION_LOGIN_SUCCESS = 1;
	private static int PENDING_ACTION_LOGIN_FAILED = 2;
	
	protected String mApiVer;			//api version
	protected String mAppKey;			//app key
	protected String mAppSecret;		//app secret
	
	protected ShareVK mAdapter;
	/**
	 * Cast to Activity for runOnUiThread, VKSdk.login and getFragmentManager, so a context that is
	 * not an Activity fails with ClassCastException at those calls.
	 */
	protected Context mContext = null;		//main context
	/**
	 * Holds the keys token, id, name, email and photoURL once the profile request succeeds;
	 * getValue reads them.
	 */
	private Hashtable<String, String> mDictinaryData = new Hashtable<String, String>();	

	// for share
	private HashMap<String, String> mShareDictionary = new HashMap<String, String>();
	/**
	 * Replaced by the caller's map in SendMessage, then reused when the send result is reported.
	 */
	private Map<String, Object> mSendMessageParameters = new HashMap<String, Object>();
	
	/**
	 * Latest login result that arrived while paused; only one is kept, so a failure after a
	 * success while paused leaves only the failure.
	 */
	private int mPendingAction = 0;
	private boolean mIsLoginSuccess = false;	//is login success
	private boolean mIsGamePaused = false;
	private boolean mIsInited = false;
	
	//unity game object name
	private String mGameObjectName = ""; 					

	//invoked onVKAccessTokenChanged
	private final VKAccessTokenTracker mVkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            // A null new token means the session is gone, so the cached profile is dropped and
            // login() stops replying from the cache.
            if (newToken == null) {
            	if (Utile.isDebug()) {
					Utile.LogWarn("ShareVKonVKAccessTokenChanged, newToken is null");
				}
				
				mDictinaryData.clear();
				mShareDictionary.clear();
				mSendMessageParameters.clear();
				
				mIsLoginSuccess = false;
            }
        }				
    };
	
	//Login request listener
	private final VKRequest.VKRequestListener mLoginRequestListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete(VKResponse vkResponse) {
			try {
				if (Utile.isDebug()) {
					Utile.LogDebug("ShareVKmLoginRequestListener, onComplete, vkResponse: " + vkResponse.toString());
				}
				
				String token = "";
				VKAccessToken vkToken = VKAccessToken.currentToken();
				if (vkToken != null && vkToken.accessToken != null) {
					token = vkToken.accessToken;
				}
				
				// Reads the first element of the "response" array; a missing array or field throws
				// JSONException, which ends in the catch below.
				JSONObject userInfo = vkResponse.json.getJSONArray("response").getJSONObject(0);
				String id = userInfo.getString("id");
				String name = userInfo.getString("first_name") + " " + userInfo.getString("last_name");
				String photoURL = userInfo.getString("photo_big");
				// The photo takes the first non-empty value in the order photo_big, photo_max,
				// photo_medium, photo, photo_max_orig. For example, photo_big "" and photo_max "x"
				// gives "x"; an absent key throws instead of falling through.
				if (photoURL.isEmpty()) {
					photoURL = userInfo.getString("photo_max");
				}		
				
				if (photoURL.isEmpty()) {
					photoURL = userInfo.getString("photo_medium");
				}

				if (photoURL.isEmpty()) {
					photoURL = userInfo.getString("photo");
				}	

				if (photoURL.isEmpty()) {
					photoURL = userInfo.getString("photo_max_orig");
				}				
								
				mDictinaryData.put("token", token);
				mDictinaryData.put("id", id);
				mDictinaryData.put("name", name);
				mDictinaryData.put("email", name);
				mDictinaryData.put("photoURL", photoURL);
				
				// Set before sending success so later login() calls answer from the cache without
				// a network request.
				mIsLoginSuccess = true;
				sendLoginSuccess();		
			}
			catch (Throwable ex) {
				if (Utile.isDebug()) {
					Utile.LogError("ShareVKmLoginRequestListener, onComplete, error: " + ex.toString());
				}
				
				// After a parse failure the session is also dropped, so the next login() goes
				// through VK authorization again rather than reusing the token.
				sendLoginFailed(ex.toString());
				logout();
			}               
        }
        @Override
        public void onError(VKError error) {
			if (Utile.isDebug()) {
				Utile.LogError("ShareVKmLoginRequestListener, onError, error: " + error.toString());
			}			
			
			// Unlike the parse-failure path, a request error keeps the token, so a later login()
			// retries the profile request.
			sendLoginFailed(error.toString());
        }

        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
			if (Utile.isDebug()) {
				Utile.LogError("ShareVKmLoginRequestListener, attemptFailed, error: " + request.toString());
			}				
			
			sendLoginFailed(request.toString()); 
        }
    };
	
	/**
	 * The context is kept for UI-thread work and SDK calls; nothing runs until configDeveloperInfo
	 * and login are called.
	 */
	public ShareVK(Context context) {
		mContext = context;
		mAdapter = this;
	}
	
	public void setGameObjectName(String gameobject) {
		mGameObjectName = gameobject;
	}
	
	/**
	 * Receives the authorization result passed in by onActivityResult; a non-null token starts the
	 * profile request, and a null token produces no Unity message.
	 */
	private final VKCallback<VKAccessToken> mActivityResultCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
			// User passed authorization
			if (res != null) {
				if (Utile.isDebug()) {
					Utile.LogDebug("ShareVKonActivityResult, accessToken: " + res.toString());
				}
				
				getUserInformation();
			}
        }
		
        @Override
        public void onError(VKError error) {
			// User didn't pass authorization
			if (Utile.isDebug()) {
				Utile.LogError("ShareVKonActivityResult, error: " + error.toString());
			}	
			
			sendLoginFailed(String.valueOf(error));
        }
    };

	//call from the Unity activity's onActivityResult
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only when the VK SDK handled this request code; the host should handle its
		// own codes when this is false. Exceptions are logged and also yield false.
		boolean retFlag = false;
		try {
			retFlag = VKSdk.onActivityResult(requestCode, resultCode, data, mActivityResultCallback);
		}
		catch (Throwable ex) {
			if (Utile.isDebug()) {
				Utile.LogError("ShareVKonActivityResult, error: " + ex.toString());
			}				
		}
		
		return retFlag;
	}	
	
	public void configDeveloperInfo(String appId, String appSecret, String apiVer) {
		// Only the first call has any effect; later calls with other ids are ignored for the life
		// of this object.
		if (!mIsInited) {
			if (Utile.isDebug()) {
				Utile.LogDebug("ShareVKconfigDeveloperInfo, appId: " + appId + ", apiVer: " + apiVer);
			}			
			
			mIsInited = true;
			
			mAppKey = appId;
			mAppSecret = appSecret;
			mApiVer = apiVer;
			
			((Activity) mContext).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						// Tracking starts before initialization so token changes during init are
						// seen. A non-numeric appId makes parseInt throw, which leads to the
						// fallback VKSdk.initialize with only the context.
						mVkAccessTokenTracker.startTracking();
						VKSdk.customInitialize(mContext, Integer.parseInt(mAppKey), mApiVer);						
					} 
					catch(Throwable ex) {	
						if (Utile.isDebug()) {
							Utile.LogWarn("ShareVKconfigDeveloperInfo, customInitialize, error: " + ex.toString());
						}
						
						try {
							VKSdk.initialize(mContext);
						}
						catch(Throwable exx) {	
							if (Utile.isDebug()) {
								Utile.LogWarn("ShareVKconfigDeveloperInfo, initialize, error: " + exx.toString());
							}
						}
	
					}
				}
			});	
		}
	}
	
	public void login() {
		// Three paths: replay a cached success, refetch the profile when the SDK still holds an
		// unexpired token, or open VK authorization.
		if (mIsLoginSuccess) {
			if (Utile.isDebug()) {
				Utile.LogDebug("ShareVKlogin, is login, sendLoginSuccess");
			}			
			
			sendLoginSuccess();
		}
		else if (isLoggedIn()) {
			if (Utile.isDebug()) {
				Utile.LogDebug("ShareVKlogin, is login, getUserInformation");
			}			
			
			getUserInformation();
		}
		else {
			((Activity) mContext).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						if (Utile.isDebug()) {
							Utile.LogDebug("ShareVKlogin");
						}						
						
						// The outcome comes back through the host activity's onActivityResult,
						// which must forward to this class's onActivityResult.
						VKSdk.login((Activity) mContext, sMyScope);
					}
					catch(Throwable ex) {
						if (Utile.isDebug()) {
							Utile.LogError("ShareVKlogin, error: " + ex.toString());
						}						
					}
				}
			});	
		}
	}
	
	public void logout() {
		// Local state is cleared first so it is reset even when VKSdk.logout throws.
		mDictinaryData.clear();
		mShareDictionary.clear();
		mSendMessageParameters.clear();
		
		mIsLoginSuccess = false;
		
		try {
			VKSdk.logout();
			if (Utile.isDebug()) {
				Utile.LogDebug("ShareVKlogout");
			}				
		}
		catch (Throwable ex) {
			if (Utile.isDebug()) {
				Utile.LogError("ShareVKlogout, error: " + ex.toString());
			}				
		}
	}
	
	public String getValue(String key) {
		// Unknown keys and calls made before a successful login return "".
		if (mDictinaryData != null && mDictinaryData.containsKey(key)) {
			return mDictinaryData.get(key);
		}
		else {
			return "";
		}
	}
	
	private void getUserInformation() {
		// Without a token this only logs and returns, so Unity receives neither success nor
		// failure.
		if (VKAccessToken.currentToken() == null) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "getUserInformation, error: currentToken is null");
			}
			return;
		}
		else
		{
			((Activity) mContext).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						// The requested fields match the keys read by mLoginRequestListener,
						// including every photo fallback.
						final VKRequest request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,photo_big,photo_max,photo_medium,photo,photo_max_orig"));
						request.executeWithListener(mLoginRequestListener);
					}
					catch(Throwable ex) {
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "getUserInformation, error: " + ex.toString());
						}						
					}
				}
			});	
		}
	}
	
	private boolean isLoggedIn() {
		VKAccessToken accessToken = VKAccessToken.currentToken();
        // Unlike the null checks elsewhere, this also rejects an expired token, which sends
        // login() to authorization.
        return accessToken != null && !accessToken.isExpired();
	}
	
	private void sendLoginSuccess() {
		// While paused the result is stored rather than sent; when not paused the pending slot is
		// cleared before sending.
		if (mIsGamePaused) {
			mPendingAction = PENDING_ACTION_LOGIN_SUCCESS;
		}
		else {
			mPendingAction = 0;

			if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
				UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_LoginSuccess", "");
			}
		}
	}
	
	private void sendLoginFailed(String errorMsg) {
		if (mIsGamePaused) {
			// A deferred failure loses its message; onResume later sends "onResume" as the error
			// text.
			mPendingAction = PENDING_ACTION_LOGIN_FAILED;
		}
		else {
			mPendingAction = 0;
			
			if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
				UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_LoginFailed", errorMsg);
			}
		}
	}

	public void Share(HashMap<String, String> shareParams) {
		// The caller's map becomes the share source. Keys read: description (post text), title and
		// link (attached link), url (image file path).
		mShareDictionary.clear();
		mShareDictionary = shareParams;
		
		((Activity) mContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {	
					Bitmap b = getPhoto();				
					
					VKPhotoArray photos = new VKPhotoArray();
					
					FragmentManager fm = ((Activity)mContext).getFragmentManager();
					// A new builder is created for each share, so the field refers to the most
					// recent dialog.
					mVKShareDialogBuilder = new VKShareDialogBuilder();
					mVKShareDialogBuilder.setText(mShareDictionary.get("description"));
					mVKShareDialogBuilder.setUploadedPhotos(photos);
					mVKShareDialogBuilder.setAttachmentImages(new VKUploadImage[] {
						new VKUploadImage(b, VKImageParameters.pngImage())
					});
					mVKShareDialogBuilder.setAttachmentLink(mShareDictionary.get("title"), mShareDictionary.get("link"));	
					
					mVKShareDialogBuilder.setShareDialogListener(mShareDialogListener);
					// The dialog reports its outcome to mShareDialogListener; failures while
					// building it are only logged.
					mVKShareDialogBuilder.show(fm, "VK_SHARE_DIALOG");
				}
				catch(Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "Share, error: " + ex.toString());
					}						
				}
			}
		});	
	}

	private Bitmap getPhoto() {
		Bitmap b = null;
		
		try {
			String photoPath = mShareDictionary.get("url");
			
			// decodeFile returns null for a missing or unreadable file, and any exception is
			// swallowed, so callers may get null.
			b = BitmapFactory.decodeFile(photoPath);
		}
		catch(Throwable ex) {
		}	

		return b;
	}
	
	private VKShareDialogBuilder mVKShareDialogBuilder = null;
	/**
	 * Maps the three dialog outcomes to Unity messages; the post id is not forwarded and nothing
	 * is deferred while paused.
	 */
	private final VKShareDialogBuilder.VKShareDialogListener mShareDialogListener = new VKShareDialogBuilder.VKShareDialogListener() {
		@Override
        public void onVkShareComplete(int postId) {
			VKShareSuccess();
        }

		@Override
        public void onVkShareCancel() {
			VKShareCanceled();
        }
		
		@Override
        public void onVkShareError(VKError error) {
			VKShareFailed(error.toString());
        }
    };	
	
    private void VKShareSuccess() {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareSuccess", "");
		}
    }

	private void VKShareFailed(String errorMsg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareFailed", errorMsg);
		}
    }
	
	private void VKShareCanceled() {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareCanceled", "");
		}
    }
	
	public void VKGetFriendList() {
		// Without a token this returns silently, with no failure message to Unity.
		if (VKAccessToken.currentToken() == null) {
			return;
		}
		else
		{
			((Activity) mContext).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						final VKRequest request = VKApi.friends().get(VKParameters.from("fields", "id"));
						request.executeWithListener(mFriendRequestListener);
					}
					catch(Throwable ex) {
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "VKGetFriendList, error: " + ex.toString());
						}						
					}
				}
			});	
		}
	}

	private final VKRequest.VKRequestListener mFriendRequestListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete(VKResponse vkResponse) {
            try {
                // The whole "response" object is forwarded as a JSON string; its absence is
                // reported as a failure.
                JSONObject response = vkResponse.json.getJSONObject("response");
                VKGetFriendListSuccess(response);
            } 
            catch (Throwable th) {
                VKGetFriendListFailed(th.toString());
            }
        }

        @Override
        public void onError(VKError error) {
            VKGetFriendListFailed(error.toString());
        }

        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            VKGetFriendListFailed(request.toString());
        }
    };
	
	private void VKGetFriendListSuccess(JSONObject tFriendList) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_GetFriendListSuccess", tFriendList.toString());
		}
    }
	
    private void VKGetFriendListFailed(String errorMsg) {     
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_GetFriendListFailed", errorMsg);
		}
    }

	public void SendMessage(Map<String, Object> parameters) {
		// Without a token nothing is sent and Unity gets no callback. The map's entries become the
		// request parameters.
		if (VKAccessToken.currentToken() != null) {
			mSendMessageParameters.clear();
			// The field now refers to the caller's map itself, so the result and msg keys added
			// later appear in the caller's map.
			mSendMessageParameters = parameters;
			
			((Activity) mContext).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {	
						VKParameters params = new VKParameters(mSendMessageParameters);
						// Builds a messages.send request through the inner subclass, since the SDK
						// class has no public send method.
						VKRequest request = new VKApiMessagesExtension().send(params);
						request.executeWithListener(mSendMessageListener);					
					}
					catch(Throwable ex) {
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "SendMessage, error: " + ex.toString());
						}						
					}
				}
			});				
		}
	}
	
	private final VKRequest.VKRequestListener mSendMessageListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete(VKResponse vkResponse) {
            onSendMessageSuccess();
        }

        @Override
        public void onError(VKError error) {
            onSendMessageFailed(error.toString());
        }

        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            onSendMessageFailed(request.toString());
        }
    };
	
	/**
	 * Echoes the request parameters back with result "true" and msg "". For example, {user_id:1,
	 * message:"hi"} is sent as JSON like {"user_id":1,"message":"hi","result":"true","msg":""}. If
	 * building the JSON throws, for example because the map cannot be modified, an empty string is
	 * still sent.
	 */
	private void onSendMessageSuccess() {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			String msg = "";
			
			try {
				mSendMessageParameters.put("result", "true");
				mSendMessageParameters.put("msg", "");
						
				//json转换				
				JSONObject jsonArray = new JSONObject(mSendMessageParameters);

				msg = jsonArray.toString();
			}
			catch (Throwable ex) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "onSendMessageSuccess, error: " + ex.toString());
				}					
			}
			
			
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "onSendMessageSuccess, msg: " + msg);
			}				
			
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_OnSendMessage", msg);		
		}
    }

    private void onSendMessageFailed(String errorMsg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			String msg = "";
			
			try {
				// Same shape as the success message, with result "false" and the error text in
				// msg.
				mSendMessageParameters.put("result", "false");
				mSendMessageParameters.put("msg", errorMsg);
						
				//json转换				
				JSONObject jsonArray = new JSONObject(mSendMessageParameters);

				msg = jsonArray.toString();
			}
			catch (Throwable ex) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "onSendMessageFailed, error: " + ex.toString());
				}					
			}
			
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "onSendMessageFailed, msg: " + msg);
			}			
			
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_OnSendMessage", msg);		
		}
    }
	
	/**
	 * Only login results check this flag; share, friend-list and message results are sent even
	 * while paused.
	 */
	public void onPause() {
		mIsGamePaused = true;
	}

	public void onResume() {
		try {
			mIsGamePaused = false;

			// Replays at most one stored result; each send path resets the slot to 0 when not
			// paused, so the second check cannot fire after the first.
			if (PENDING_ACTION_LOGIN_SUCCESS == mPendingAction) {
				sendLoginSuccess();
				mPendingAction = 0;
			}

			if (PENDING_ACTION_LOGIN_FAILED == mPendingAction) {
				sendLoginFailed("onResume");
				mPendingAction = 0;
			}
		}
		catch(Throwable e) {
		}
	}
	
	/**
	 * Makes the protected prepareRequest of VKApiMessages available for the "send" method with
	 * caller-supplied parameters.
	 */
	private class VKApiMessagesExtension extends VKApiMessages {
        public VKRequest send(VKParameters params) {
            return prepareRequest("send", params);
        }
    }
}
