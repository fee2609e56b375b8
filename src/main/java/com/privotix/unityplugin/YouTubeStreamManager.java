/*
 * Exposes static entry points that a Unity game calls to stream the device screen to YouTube Live.
 * Results of asynchronous work go back as messages to a named Unity game object. Init checks the
 * OS level and the EasyRTMP library and records the activity and app identity. Setup then builds
 * two shared helpers held in static fields: a ShareYouTube for account, connection and live-event
 * calls, and a ShareStream for RTMP pushing. A typical order is Init, Setup, ConnectYouTube or
 * ChooseYouTubeAccountWithCallback, CreateLive, StartLive and StopLive, with Fini releasing both
 * helpers; calls made before Setup return defaults or report a failure through the Unity
 * callbacks.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.easydarwin.easyrtmp.push.EasyRTMP;

public class YouTubeStreamManager {

	static final private String TAG = "YouTubeStreamManager";

	/**
	 * Gates every log call in this class; SetDebug also pushes the same flag to YouTubeApi and
	 * ShareYouTube.
	 */
	static boolean mDebug = false;
	/**
	 * Built lazily by Setup and cleared by Fini; it is package-visible and also returned by
	 * getShareYouTube, so other classes read this same instance.
	 */
	static ShareYouTube shareYouTube;
	/**
	 * Built by Setup and cleared by Fini; while null, the streaming calls either do nothing or
	 * report failure.
	 */
	private static ShareStream shareStream;

	/**
	 * Assigned only by an Init that passes both checks; Setup returns early while it is null.
	 */
	private static Context mContext = null;

	public static void SetDebug(boolean debug) {
		mDebug = debug;
		YouTubeApi.DEBUG = debug;
		ShareYouTube.SetDebug(debug);
	}

	/**
	 * Encoder settings go straight to static setters on StreamService with no check of Init or
	 * Setup, so they can be called at any time.
	 */
	public static void SetFPS(int fps) {
		if (mDebug) {
			Log.d(TAG, "SetFPS: " + fps);
		}
		StreamService.setFPS(fps);
	}

	public static void SetBitrate(int bitrate) {
		if (mDebug) {
			Log.d(TAG, "SetBitrate: " + bitrate);
		}
		StreamService.setBitrate(bitrate);
	}

	public static void SetIFrameInterval(int interval) {
		if (mDebug) {
			Log.d(TAG, "SetIFrameInterval: " + interval);
		}
		StreamService.setIFrameInterval(interval);
	}

	public static void SetScreenScale(float scale) {
		if (mDebug) {
			Log.d(TAG, "SetScreenScale: " + scale);
		}
		StreamService.setScreenScale(scale);
	}

	/**
	 * Null or empty input is ignored, which leaves the earlier YouTubeApi value in place;
	 * SetCdnFormat below behaves the same way.
	 */
	public static void SetPrivacyStatus(String privacyStatus) {
		if (privacyStatus != null && !privacyStatus.isEmpty()) {
			YouTubeApi.PrivacyStatus = privacyStatus;
		}
	}

	public static void SetCdnFormat(String cdnFormat) {
		if (cdnFormat != null && !cdnFormat.isEmpty()) {
			YouTubeApi.CdnFormat = cdnFormat;
		}
	}

	/**
	 * Stores the target for every UnitySendMessage in this class; while the name is null or empty,
	 * every callback is dropped without any message.
	 */
	public static void SetCallback(String gameObjectName) {
		mGameObjectName = gameObjectName;
	}

	/**
	 * Init result codes are 0 for success and 1 when EasyRTMP.isValidate fails. The too-old code
	 * reuses the Lollipop API level, so a caller sees 21.
	 */
	final private static int INIT_ERROR_NO = 0;
	final private static int INIT_ERROR_EASY_RTMP_LIBRARY_SO = 1;
	final private static int INIT_ERROR_BUILD_VERSION_CODE_LOW = Build.VERSION_CODES.LOLLIPOP;
	final private static int INIT_ERROR_BUILD_VERSION_CODE_HIGH = Build.VERSION_CODES.N;

	private static String mAppKey = "";
	private static String mAppName = "";

	/**
	 * The activity, key and name are stored only when both checks pass; on any failure mContext
	 * keeps its earlier value. Example: on API 19 the result is 21 and EasyRTMP is never queried;
	 * on API 28 with a failing library check the result is 1.
	 */
	public static int Init(Activity activity, String appKey, String appName) {
		int error = INIT_ERROR_NO;
		if (mDebug) {
			Log.d(TAG, "Init, android build version: " + Build.VERSION.SDK_INT
					+ ", appKey: " + appKey + ", appName: " + appName);
		}

		if (Build.VERSION.SDK_INT >= INIT_ERROR_BUILD_VERSION_CODE_LOW) {

			boolean valid = EasyRTMP.isValidate();

			if (valid) {
				error = INIT_ERROR_NO;
				mContext = activity;
				mAppKey = appKey;
				mAppName = appName;
			} else {
				error = INIT_ERROR_EASY_RTMP_LIBRARY_SO;
			}
		} else {
			error = INIT_ERROR_BUILD_VERSION_CODE_LOW;
		}

		return error;
	}

	/**
	 * Hands the key straight to EasyRTMP, with no check of its own and no link to Init.
	 */
	public static void InitEasyRTMP(String key) {
		EasyRTMP.setKey(key);
	}

	/**
	 * Can be called repeatedly: each helper is built only while its field is null, so existing
	 * instances are kept. The identity log appears only when both helpers are still missing.
	 */
	public static void Setup() {
		if (mContext == null) {
			if (mDebug) {
				Log.e(TAG, "Setup, context is null");
			}
			return;
		}

		if (shareYouTube == null && shareStream == null) {
			if (mDebug) {
				Log.d(TAG, "Setup, appKey: " + mAppKey + ", appName: "
						+ mAppName);
			}
		}

		if (shareYouTube == null) {
			shareYouTube = ShareYouTube
					.getShareYouTube(mContext, mAppKey, mAppName);
			shareYouTube.setAppName(mAppName);
		}

		if (shareStream == null) {
			shareStream = new ShareStream(mContext);
		}
	}

	/**
	 * Ends the current live event with a null callback, so no OnStopLive message is sent. It then
	 * stops the push and drops both helpers so that the next Setup rebuilds them.
	 */
	public static void Fini() {

		if (shareYouTube != null) {
			shareYouTube.endCurrentLiveEvent(null);
			shareYouTube = null;
		}

		if (shareStream != null) {
			shareStream.stop();
			shareStream = null;
		}

		if (mDebug) {
			Log.d(TAG, "Fini");
		}
	}

	/**
	 * The outcome arrives through OnConnectYouTube: an empty string on success and
	 * ERROR_CONNECT_FAILED on failure. With no helper, ERROR_CONNECT_FAILED is also sent at once,
	 * rather than ERROR_UNINIT.
	 */
	public static void ConnectYouTube() {
		if (shareYouTube != null) {

			ShareYouTube.OnConnectCallback callback = new ShareYouTube.OnConnectCallback() {

				@Override
				public void onConnect(boolean result) {
					if (mDebug) {
						Log.d(TAG, "ConnectYouTube, OnConnectCallback: "
								+ result);
					}

					onConnectYouTubeCallback(result, result ? ""
							: ERROR_CONNECT_FAILED);
				}
			};

			shareYouTube.connect(callback);
		} else {
			if (mDebug) {
				Log.e(TAG, "ConnectYouTube, shareYouTube is null");
			}
			onConnectYouTubeCallback(false, ERROR_CONNECT_FAILED);
		}
	}

	public static void DisconnectYouTube() {

		if (shareYouTube != null) {
			shareYouTube.disconnect();
		} else {
			if (mDebug) {
				Log.e(TAG, "DisconnectYouTube, shareYouTube is null");
			}
		}
	}

	/**
	 * Returns false before Setup, without asking anything.
	 */
	public static boolean IsConnected() {
		boolean isConnected = false;

		if (shareYouTube != null) {
			isConnected = shareYouTube.isConnected();
		} else {
			if (mDebug) {
				Log.w(TAG, "IsConnected, shareYouTube is null");
			}
		}

		return isConnected;
	}

	/**
	 * A null or empty chosen name counts as failure and sends ERROR_NO_ACCOUNT; with no helper,
	 * ERROR_UNINIT is sent at once.
	 */
	public static void ChooseYouTubeAccountWithCallback() {

		if (shareYouTube != null) {
			ShareYouTube.OnChooseAccountCallback callback = new ShareYouTube.OnChooseAccountCallback() {

				@Override
				public void onChoose(String accountName) {
					boolean result = accountName != null
							&& !accountName.isEmpty();
					onChooseYouTubeAccountCallback(result, result ? ""
							: ERROR_NO_ACCOUNT);
				}
			};

			shareYouTube.chooseAccount(callback);
		} else {
			if (mDebug) {
				Log.e(TAG,
						"ChooseYouTubeAccountWithCallback, shareYouTube is null");
			}
			onChooseYouTubeAccountCallback(false, ERROR_UNINIT);
		}
	}

	/**
	 * Returns an empty string before Setup; GetCredentialAccountName below does the same.
	 */
	public static String GetYouTubeAccountName() {
		String accountName = "";

		if (shareYouTube != null) {
			accountName = shareYouTube.getAccountName();
		} else {
			if (mDebug) {
				Log.e(TAG, "GetYouTubeAccountName, shareYouTube is null");
			}
		}

		return accountName;
	}

	public static void SetCredentialAccountName(String accountName) {

		if (shareYouTube != null) {
			shareYouTube.setCredentialAccountName(accountName);
		} else {
			if (mDebug) {
				Log.e(TAG, "SetCredentialAccountName, shareYouTube is null");
			}
		}
	}

	public static String GetCredentialAccountName() {
		String credentialAccountName = "";

		if (shareYouTube != null) {
			credentialAccountName = shareYouTube.getCredentialAccountName();
		} else {
			if (mDebug) {
				Log.e(TAG,
						"GetCredentialAccountName, shareYouTube is null");
			}
		}

		return credentialAccountName;
	}

	/**
	 * Returns 0 when no helper exists; any other value comes unchanged from ShareYouTube.
	 */
	public static int GetLiveState() {
		int state = 0;

		if (shareYouTube != null) {
			state = shareYouTube.getCurrentLiveState();
		} else {
			if (mDebug) {
				Log.e(TAG, "GetLiveState, shareYouTube is null");
			}
		}

		return state;
	}

	public static boolean IsStreaming() {
		boolean isStreaming = false;

		if (shareStream != null) {
			isStreaming = shareStream.isStreaming();
		} else {
			if (mDebug) {
				Log.e(TAG, "IsStreaming, shareStream is null");
			}
		}

		return isStreaming;
	}

	/**
	 * Ignored without a log when Setup has not run.
	 */
	public static void SetNeedLoadLiveEventsData(boolean isNeed) {
		if (shareYouTube != null) {
			shareYouTube.setNeedLoadLiveEventsData(isNeed);
		}
	}

	/**
	 * Builds a parameter map with category id "20" and a fixed tag string under "addTags", then
	 * delegates to the three-argument form.
	 */
	public static void CreateLive(String title, String description) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		final String categoryId = "20";
		final String andTag = "Mobile Legends: Bang Bang";
		parameters.put("categoryId", categoryId);
		parameters.put("addTags", andTag);

		CreateLive(title, description, parameters);
	}

	/**
	 * Works as a re-entrant chain: each asynchronous step calls back into CreateLive, which checks
	 * the state again from the top. When not connected, it connects and retries. When connected
	 * without a current event, it fetches events and creates one if there is still none. When a
	 * current event exists, it reports success.
	 */
	public static void CreateLive(final String title,
			final String description, final Map<String, Object> parameters) {

		if (shareYouTube == null) {
			if (mDebug) {
				Log.e(TAG, "CreateLive, shareYouTube is null");
			}
			onCreateLiveCallback(false, ERROR_UNINIT);
		} else if (!shareYouTube.isConnected()) {

			ShareYouTube.OnConnectCallback connectCallback = new ShareYouTube.OnConnectCallback() {

				@Override
				public void onConnect(boolean isConnectSucceeded) {
					if (mDebug) {
						Log.d(TAG, "CreateLive, OnConnectCallback: "
								+ isConnectSucceeded);
					}

					if (isConnectSucceeded) {
						CreateLive(title, description, parameters);
					} else {
						onCreateLiveCallback(false, ERROR_CONNECT_FAILED);
					}
				}
			};

			if (mDebug) {
				Log.d(TAG, "CreateLive, connect...");
			}

			// Set ahead of connect so the flag is already in place when the connection is made.
			shareYouTube.setNeedLoadLiveEventsData(true);
			shareYouTube.connect(connectCallback);

		} else if (shareYouTube.getCurrentLiveEventData() == null) {
			ShareYouTube.OnGetLiveEventsCallback getLiveEventCallback = new ShareYouTube.OnGetLiveEventsCallback() {

				@Override
				public void onGet(List<EventData> events) {

					if (mDebug) {
						Log.d(TAG, "CreateLive, OnGetLiveEventsCallback");
					}

					// Checked again inside the callback, after the fetch has finished. A new event
					// is created with the caller's title, description and parameters only if there
					// is still none.
					if (shareYouTube.getCurrentLiveEventData() == null) {

						ShareYouTube.OnCreateLiveEventCallback createLiveEventCallback = new ShareYouTube.OnCreateLiveEventCallback() {

							@Override
							public void onCreate(boolean isSucceeded,
									String errorMessage) {
								if (mDebug) {
									Log.d(TAG,
											"CreateLive, OnCreateLiveEventCallback, succeeded: "
													+ isSucceeded
													+ ", errorMsg: "
													+ errorMessage);
								}

								if (isSucceeded) {
									// On success the two-argument form re-enters CreateLive, so
									// this pass uses the default parameter map and not the
									// caller's.
									CreateLive(title, description);
								} else {
									onCreateLiveCallback(false, errorMessage);
								}
							}
						};

						if (mDebug) {
							Log.d(TAG, "CreateLive, createLiveEvent...");
						}

						shareYouTube.createLiveEvent(title, description,
								parameters, createLiveEventCallback);

					} else {
						if (mDebug) {
							Log.d(TAG, "CreateLive, title:" + title
									+ ", description: " + description);
						}

						onCreateLiveCallback(true, "");
					}
				}
			};

			if (mDebug) {
				Log.d(TAG, "CreateLive, getLiveEvents...");
			}

			// Arguments mean the user's own events, status "upcoming", at most two results.
			shareYouTube.getLiveEvents(true, "upcoming", 2L,
					getLiveEventCallback);

		} else {
			if (mDebug) {
				Log.d(TAG,
						"CreateLive, title:" + title
								+ ", description: " + description);
			}

			onCreateLiveCallback(true, "");
		}
	}

	/**
	 * Needs both helpers and a current live event, normally left by CreateLive. The RTMP push to
	 * the event's ingestion address starts first. Only after ShareStream reports success is the
	 * YouTube event started, and its result and message go to OnStartLive unchanged. A failed push
	 * sends ERROR_START_STREAM_FAILED without touching the event.
	 */
	public static void StartLive() {

		if (shareYouTube == null) {
			if (mDebug) {
				Log.e(TAG, "StartLive, shareYouTube is null");
			}
			onStartLiveCallback(false, ERROR_UNINIT);
		} else if (shareStream == null) {
			if (mDebug) {
				Log.e(TAG, "StartLive, shareStream is null");
			}
			onStartLiveCallback(false, ERROR_UNINIT);
		} else {
			EventData eventData = shareYouTube.getCurrentLiveEventData();

			if (eventData == null) {
				if (mDebug) {
					Log.e(TAG, "StartLive, live event data is null");
				}
				onStartLiveCallback(false, ERROR_NO_EVENTDATA);
				// Returning here keeps the push from starting with no event id or ingestion
				// address.
				return;
			}

			if (mDebug) {
				Log.d(TAG, "StartLive, id: " + eventData.getId() + ", title: "
						+ eventData.getTitle() + ", ingestionAddress: "
						+ eventData.getIngestionAddress() + ", watchUri: "
						+ eventData.getWatchUri());
			}

			// a Facebook live stream is already using the encoder
			if(FacebookManager.IsStreaming()){
				if (mDebug) {
					Log.e(TAG, "StartLive, facebook live use ");
				}
				onStartLiveCallback(false, ERROR_START_STREAM_FAILED);
				return;
			}


			ShareStream.OnStartPushCallback startPushCallback = new ShareStream.OnStartPushCallback() {

				@Override
				public void onStartPush(boolean isStartSucceeded) {

					if (mDebug) {
						Log.d(TAG, "StartLive, start stream: "
								+ isStartSucceeded);
					}

					if (isStartSucceeded) {
						ShareYouTube.OnStartCurrentLiveEventCallback callback = new ShareYouTube.OnStartCurrentLiveEventCallback() {

							@Override
							public void onStart(boolean result, String errorMsg) {
								if (mDebug) {
									Log.d(TAG, "StartLive, start live success: "
											+ result + ", error: " + errorMsg);
								}

								onStartLiveCallback(result, errorMsg);
							}
						};
						shareYouTube.startCurrentLiveEvent(callback);
					} else {
						onStartLiveCallback(false, ERROR_START_STREAM_FAILED);
					}
				}
			};

			shareStream.start(eventData.getId(),
					eventData.getIngestionAddress(), startPushCallback);
		}
	}

	/**
	 * PauseLive and ResumeLive do nothing before Setup and send no Unity message.
	 */
	public static void PauseLive() {

		if (mDebug) {
			Log.d(TAG, "PauseLive");
		}

		if (shareStream != null) {
			shareStream.pause();
		}
	}

	public static void ResumeLive() {
		if (mDebug) {
			Log.d(TAG, "ResumeLive");
		}
		if (shareStream != null) {
			shareStream.resume();
		}
	}

	/**
	 * Asks for the event to end and then stops the push at once, without waiting for the end
	 * callback. finalStop records whether this method itself still owes an OnStopLive message.
	 */
	public static void StopLive() {

		if (mDebug) {
			Log.d(TAG, "StopLive");
		}

		boolean finalStop = true;
		if (shareYouTube != null) {
			ShareYouTube.OnEndEventCallback endCallback = new ShareYouTube.OnEndEventCallback() {

				@Override
				public void onEnd(boolean isEndSucceeded, String errorMsg) {
					if (mDebug) {
						Log.d(TAG, "StopLive, success: " + isEndSucceeded
								+ ", error: " + errorMsg);
					}

					onStopLiveCallback(isEndSucceeded, errorMsg);
				}
			};

			shareYouTube.endCurrentLiveEvent(endCallback);
			// With a helper, the single OnStopLive message comes from the end callback, so the
			// fallback below is skipped.
			finalStop = false;

		} else {
			if (mDebug) {
				Log.e(TAG, "StartLive, shareYouTube is null");
			}
		}

		if (shareStream != null) {
			shareStream.stop();
		} else {
			if (mDebug) {
				Log.e(TAG, "StartLive, shareStream is null");
			}
		}

		// Reached only when no ShareYouTube exists: a failure with ERROR_UNINIT is sent even if a
		// stream was just stopped.
		if (finalStop) {
			if (mDebug) {
				Log.d(TAG, "StartLive, final stop callback");
			}

			onStopLiveCallback(false, ERROR_UNINIT);
		}
	}

	/**
	 * On success the Unity payload is the serialized event list rather than an error text. A null
	 * list is a failure; an empty list succeeds with an empty string. Example: events A and B give
	 * serializeEvent(A) + EVENT_DATA_SEPERATOR + serializeEvent(B), with no separator after the
	 * last event.
	 */
	public static void GetLiveEvents(boolean mine, String status,
			long maxResults) {
		if (shareYouTube != null) {
			ShareYouTube.OnGetLiveEventsCallback callback = new ShareYouTube.OnGetLiveEventsCallback() {

				@Override
				public void onGet(List<EventData> events) {
					if (mDebug) {
						Log.d(TAG, "GetLiveEvents, final stop callback");
					}

					boolean result = events != null;
					String message = "";

					if (events != null && !events.isEmpty()) {
						for (int i = 0; i < events.size(); i++) {
							EventData eventData = events.get(i);
							String messageEvent = serializeEvent(eventData);
							message += messageEvent;

							if (i < events.size() - 1) {
								message += EVENT_DATA_SEPERATOR;
							}
						}
					}

					onGetLiveEventsCallback(result, message);
				}
			};

			shareYouTube.getLiveEvents(mine, status, maxResults, callback);
		} else {
			if (mDebug) {
				Log.e(TAG, "GetLiveEvents, shareYouTube is null");
			}
			onGetLiveEventsCallback(false, ERROR_UNINIT);
		}
	}

	/**
	 * The Unity side splits payloads on these exact strings, so changing them breaks parsing
	 * there.
	 */
	final private static String EVENT_DATA_MEMBER_SEPERATOR = "_EVENT_DATA_MEMBER_SEPERATOR_";
	final private static String EVENT_DATA_SEPERATOR = "EVENT_DATA_SEPERATOR";

	/**
	 * Each field is written as its key name followed directly by its value, with no gap, and
	 * fields are joined by EVENT_DATA_MEMBER_SEPERATOR. Example: id "a1" and title "Run" start as
	 * "ida1_EVENT_DATA_MEMBER_SEPERATOR_titleRun...". A null getter value appears as the text
	 * "null" through Java string concatenation.
	 */
	private static String serializeEvent(EventData eventData) {
		String result = "";

		if (eventData == null) {
			return result;
		}

		result += "id" + eventData.getId() + EVENT_DATA_MEMBER_SEPERATOR;
		result += "title" + eventData.getTitle() + EVENT_DATA_MEMBER_SEPERATOR;
		result += "thumbUri" + eventData.getThumbUri()
				+ EVENT_DATA_MEMBER_SEPERATOR;
		result += "ingestionAddress" + eventData.getIngestionAddress()
				+ EVENT_DATA_MEMBER_SEPERATOR;
		result += "watchUri" + eventData.getWatchUri();

		return result;
	}

	/**
	 * These keys match the prefixes written by serializeEvent.
	 */
	final private static String EVENT_DATA_KEY_ID = "id";
	final private static String EVENT_DATA_KEY_TITLE = "title";
	final private static String EVENT_DATA_KEY_THUMBURI = "thumbUri";
	final private static String EVENT_DATA_KEY_INGESTIONADDRESS = "ingestionAddress";
	final private static String EVENT_DATA_KEY_WATCHURI = "watchUri";

	/**
	 * Reads only the current live event. It returns an empty string for a null or empty key, when
	 * there is no helper, when there is no current event, or for an unknown key. Matching is exact
	 * and case-sensitive.
	 */
	public static String GetEventDataValue(String key) {
		String result = "";

		if (key != null && !key.isEmpty()) {

			if (shareYouTube != null) {
				EventData eventData = shareYouTube.getCurrentLiveEventData();

				if (eventData != null) {
					if (key.contentEquals(EVENT_DATA_KEY_ID)) {
						result = eventData.getId();
					} else if (key.contentEquals(EVENT_DATA_KEY_TITLE)) {
						result = eventData.getTitle();
					} else if (key.contentEquals(EVENT_DATA_KEY_THUMBURI)) {
						result = eventData.getThumbUri();
					} else if (key
							.contentEquals(EVENT_DATA_KEY_INGESTIONADDRESS)) {
						result = eventData.getIngestionAddress();
					} else if (key.contentEquals(EVENT_DATA_KEY_WATCHURI)) {
						result = eventData.getWatchUri();
					} else {
						if (mDebug) {
							Log.e(TAG, "GetEventDataValue, key: " + key
									+ ", not defined");
						}
					}
				} else {
					if (mDebug) {
						Log.e(TAG, "GetEventDataValue, key: " + key
								+ ", current live event is null");
					}
				}
			} else {
				if (mDebug) {
					Log.e(TAG, "GetEventDataValue, key: " + key
							+ ", shareYouTube is null");
				}
			}
		}

		return result;
	}

	/**
	 * The count is sent to OnGetAudiences as decimal text; before Setup, "0" is sent at once.
	 */
	public static void GetAudiences() {

		if (shareYouTube != null) {
			ShareYouTube.OnGetAudiencesCallback callback = new ShareYouTube.OnGetAudiencesCallback() {
				@Override
				public void onGetAudiences(long audiences) {
					onGetAudiencesCallback(audiences);
				}
			};

			shareYouTube.getAudiences(callback);
		} else {
			onGetAudiencesCallback(0);
		}
	}

	/**
	 * A null map is replaced by a new HashMap copied from YouTubeApi defaults plus the fixed tag,
	 * so the put does not alter the map that getDefaultParameters returned. A non-null map is
	 * passed as given, with no tag added. No Unity message is sent either way.
	 */
	public static void UpdateVideo(String videoId,
			Map<String, Object> parameters) {
		if (shareYouTube != null) {

			if (parameters == null) {
				parameters = new HashMap<>(YouTubeApi.getDefaultParameters());
				final String andTag = "Mobile Legends: Bang Bang";
				parameters.put("addTags", andTag);
			}

			shareYouTube.updateVideo(videoId, parameters);
		} else {
			if (mDebug) {
				Log.e(TAG, "UpdateVideo, videoId: " + videoId
						+ ", shareYouTube is null");
			}
		}
	}

	/**
	 * Does nothing before Setup.
	 */
	public static void SetMicrophoneMute(boolean isMute) {
		if (shareStream != null) {
			shareStream.setMicrophoneMute(isMute);
		}
	}

	/**
	 * The host activity must forward its results here. Each result goes to whichever helpers
	 * exist, YouTube first.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mDebug) {
			Log.d(TAG, "onActivityResult, requestCode: " + requestCode
					+ ", resultCode: " + resultCode + ", data: " + data);
		}

		if (shareYouTube != null) {
			shareYouTube.onActivityResult(requestCode, resultCode, data);
		}

		if (shareStream != null) {
			shareStream.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ***************** callback *****************//

	final private static String ERROR_UNINIT = "ERROR_UNINIT";
	/**
	 * These codes reach Unity as the message text itself, so Unity must compare exact strings.
	 */
	final private static String ERROR_CONNECT_FAILED = "ERROR_CONNECT_FAILED";
	final private static String ERROR_START_STREAM_FAILED = "ERROR_START_STREAM_FAILED";
	final private static String ERROR_NO_ACCOUNT = "ERROR_NO_ACCOUNT";
	final private static String ERROR_NO_EVENTDATA = "ERROR_NO_EVENTDATA";

	private static String mGameObjectName;

	/**
	 * Every callback below follows one pattern: nothing is sent without a target name, and on
	 * failure a null or empty message becomes a fixed "undefined error" text. Only the string goes
	 * to Unity, never the boolean, so a successful connect arrives as an empty string.
	 */
	private static void onConnectYouTubeCallback(boolean result,
			String errorMessage) {

		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {

			if (!result) {
				if (errorMessage == null || errorMessage.isEmpty()) {
					errorMessage = new String(
							"YouTubeStreamManager, onConnectYouTubeCallback, error: undefined error");
				}
			}

			if (mDebug) {
				Log.d(TAG, "onConnectYouTubeCallback, success: " + result
						+ ", errorMsg: " + errorMessage);
			}

			UnityPlayer.UnitySendMessage(mGameObjectName, "OnConnectYouTube",
					errorMessage);
		}
	}

	private static void onChooseYouTubeAccountCallback(boolean result,
			String errorMessage) {

		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {

			if (!result) {
				if (errorMessage == null || errorMessage.isEmpty()) {
					errorMessage = new String(
							"YouTubeStreamManager, onChooseYouTubeAccountCallback, error: undefined error");
				}
			}

			if (mDebug) {
				Log.d(TAG, "onChooseYouTubeAccountCallback, success: " + result
						+ ", errorMsg: " + errorMessage);
			}

			UnityPlayer.UnitySendMessage(mGameObjectName,
					"OnChooseYouTubeAccount", errorMessage);
		}
	}

	/**
	 * Package-private, like onStartLiveCallback, so other classes in the package can report
	 * through it.
	 */
	static void onCreateLiveCallback(boolean result, String errorMessage) {

		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {

			if (!result) {
				if (errorMessage == null || errorMessage.isEmpty()) {
					errorMessage = new String(
							"YouTubeStreamManager, onCreateLiveCallback, error: undefined error");
				}
			}

			if (mDebug) {
				Log.d(TAG, "onCreateLiveCallback, success: " + result
						+ ", errorMsg: " + errorMessage);
			}

			UnityPlayer.UnitySendMessage(mGameObjectName, "OnCreateLive",
					errorMessage);
		}
	}

	/**
	 * The message is passed through on success as well, so a non-empty errorMsg from
	 * startCurrentLiveEvent reaches Unity even when result is true.
	 */
	static void onStartLiveCallback(boolean result, String errorMessage) {

		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result) {
				if (errorMessage == null || errorMessage.isEmpty()) {
					errorMessage = new String(
							"YouTubeStreamManager, onStartLiveCallback, error: undefined error");
				}
			}

			if (mDebug) {
				Log.d(TAG, "onStartLiveCallback, success: " + result
						+ ", errorMsg: " + errorMessage);
			}

			UnityPlayer.UnitySendMessage(mGameObjectName, "OnStartLive",
					errorMessage);
		}
	}

	private static void onStopLiveCallback(boolean result, String errorMessage) {

		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result) {
				if (errorMessage == null || errorMessage.isEmpty()) {
					errorMessage = new String(
							"YouTubeStreamManager, onStopLiveCallback, error: undefined error");
				}
			}

			if (mDebug) {
				Log.d(TAG, "onStopLiveCallback, success: " + result
						+ ", errorMsg: " + errorMessage);
			}

			UnityPlayer.UnitySendMessage(mGameObjectName, "OnStopLive",
					errorMessage);
		}
	}

	/**
	 * Despite the parameter name, on success it carries the serialized event list built in
	 * GetLiveEvents.
	 */
	private static void onGetLiveEventsCallback(boolean result,
			String errorMessage) {

		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result) {
				if (errorMessage == null || errorMessage.isEmpty()) {
					errorMessage = new String(
							"YouTubeStreamManager, onGetLiveEventsCallback, error: undefined error");
				}
			}

			if (mDebug) {
				Log.d(TAG, "onGetLiveEventsCallback, success: " + result
						+ ", errorMsg: " + errorMessage);
			}

			UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetLiveEvents",
					errorMessage);
		}
	}

	/**
	 * Unlike the others, this has no failure case: a missing helper is shown only as a count of 0.
	 */
	private static void onGetAudiencesCallback(long audiences) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetAudiences",
					String.valueOf(audiences));
		}
	}

	/**
	 * Both getters return the shared instances, which are null before Setup and after Fini.
	 */
	public static ShareYouTube getShareYouTube() {
		return shareYouTube;
	}

	public static ShareStream getShareStream() {
		return shareStream;
	}
}
