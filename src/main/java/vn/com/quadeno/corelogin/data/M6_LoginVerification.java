/*
 * Sends a stored social or guest login to a game-session endpoint and reports the server's verdict
 * to a caller-supplied listener. Each public method reads a JSON record saved in ShareReference
 * under its own key (GU_VN, ZL_VN, ZM_VN, FB_VN or GG_VN), builds signed POST parameters and posts
 * them through M6_HTTPModel to a URL from Constants. The asynchronous reply is parsed for
 * returnCode: 1 saves any extInfo under .BYPASS.VNG.MTO and .EXT_INFO.VNG.MTO and calls the
 * listener's success method, while other codes, bad JSON (-3) and transport failure (-400) go to
 * its error method. The stored record must be written before a method is called, because it is
 * read once at the start.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IFGGLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.LoginSigner;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.utils.ShareReference;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static verify methods; all shared state lives in ShareReference, not in
 * fields.
 */
public class M6_LoginVerification {
	/**
	 * Verifies the guest record. On success it calls onComplete with the server's userID and
	 * sessionID, an empty third value and the "map" flag as a string.
	 */
	public static void VerifyGuestLogin(final Activity ctx,
			final IGuestLoginListener listner) {
		final String gameID = Constants.GAMEID(ctx);
		final String zaloApp = Constants.ZALO_APP_ID(ctx);

		// These defaults are what gets sent and signed when the record is absent or not valid
		// JSON, because the catch below swallows the error.
		String guestdata = "";
		String userID_Guest = "";
		try {
			guestdata = ShareReference.get(ctx, "GU_VN");
			JSONObject localJson = new JSONObject(guestdata);
			userID_Guest = localJson.getString("UserID");
		} catch (Exception ex) {
		}
		RequestParams params = new RequestParams();
		params.add("userID", userID_Guest);
		// Unix time in whole seconds as a string, e.g. 12345678 ms gives "12345"; the same string
		// is both signed and sent so the two match.
		String timestamp = "" + (System.currentTimeMillis() / 1000);
		params.add("timestamp", timestamp);
		// The signed values are gameID, userID and appID, then timestamp; the server presumably
		// recomputes this order, so adding or reordering entries here changes the signature.
		params.add("sig", LoginSigner.sign(new String[] {
				gameID,
				userID_Guest,
				zaloApp,
				timestamp }));
		params.add("gameID", gameID);
		params.add("appID", zaloApp);
		params.add("ver", LoginSigner.signVersion("1.2.3"));

		// The callbacks below run later, after this method has already returned, so callers must
		// wait for the listener rather than a return value.
		M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORGUEST(ctx), params,
				new M6_HTTPListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							// A body that is not JSON, or that lacks returnCode, message or the
							// data fields, throws JSONException and ends in the -3 error below.
							JSONObject data = new JSONObject(new String(response));
							int error = data.getInt("returnCode");
							String mgs = data.getString("message");
							// Only returnCode 1 is treated as success; any other value is passed
							// to the listener as a string with the server's message.
							if (error == 1) {
								JSONObject jdata = data.getJSONObject("data");
								String _userID = jdata.getString("userID");
								String _sessionID = jdata.getString("sessionID");
								// The boolean "map" is turned into "true" or "false" and passed as
								// the last onComplete argument.
								String _protected = String.valueOf(jdata
										.getBoolean("map"));
								
								// extInfo is optional: a missing key lands in the catch, and an
								// empty object takes the else branch; both store an empty
								// .EXT_INFO.VNG.MTO so stale data from an earlier login is
								// overwritten.
								try {
									JSONObject extInfo = jdata.getJSONObject("extInfo");
									if (extInfo.length() != 0) {
										// When extInfo is non-empty it must contain "bypass",
										// otherwise the catch clears EXT_INFO without saving a
										// bypass value.
										String bypass = extInfo
												.getString("bypass");
										ShareReference.set(ctx, bypass,
												".BYPASS.VNG.MTO");
										ShareReference.set(
												ctx,
												jdata.getJSONObject("extInfo")
														.toString(),
												".EXT_INFO.VNG.MTO");
										Log.d("VNG_SDK",
												"EXT_INFO: "
														+ jdata.getJSONObject(
																"extInfo")
																.toString());
									} else {
										ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
									}
								} catch (Exception ex) {
									Log.d("VNG_SDK",
											"JSON DATA DOEST NOT EXIST KEY: "
													+ ex.getMessage());
									ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
								}
								// Guest login has no OAuth code, so an empty string fills that
								// slot.
								listner.onComplete(_userID, _sessionID, "",
										_protected);
							} else {
								listner.onError(mgs, error + "");
							}
						} catch (JSONException e) {
							System.out.println("Error: " + e.getMessage());
							// "-3" marks a reply that could not be parsed; unlike the other login
							// types, the guest record is kept.
							listner.onError(e.getMessage(), "-3");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// Transport failures report the localized lost-connection text with code
						// "-400" and leave stored data unchanged.
						listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
					}
				});
	}

	/**
	 * Verifies the Zalo record and reports userID, sessionID, the stored OAuth code and the
	 * server's socialID.
	 */
	public static void VerifyZaloLogin(final Context ctx,
			final IZaloLoginListener listener) {
		// Only this method lowercases gameID, and the lowercased value is used both in the
		// signature and in the gameID parameter.
		final String gameID = Constants.GAMEID(ctx).toLowerCase();
		final String zaloApp = Constants.ZALO_APP_ID(ctx);

		String zaloUserID = "";
		String oauthcode = "";

		try {
			String guestdata = ShareReference.get(ctx,
					"ZL_VN");
			JSONObject localJson = new JSONObject(guestdata);
			zaloUserID = localJson.getString("UserID");
			// If UserID parses but OauthCode is missing, the user ID is kept and the OAuth code
			// stays empty.
			oauthcode = localJson.getString("OauthCode");
		} catch (Exception ex) {
		}

		RequestParams params = new RequestParams();
		params.add("userID", zaloUserID);
		params.add("oauthCode", oauthcode);

		String timestamp = "" + (System.currentTimeMillis() / 1000);
		params.add("timestamp", timestamp);
		// Five values are signed: gameID, user ID, OAuth code, appID and timestamp.
		params.add("sig", LoginSigner.sign(new String[] {
				gameID,
				zaloUserID,
				oauthcode,
				zaloApp,
				timestamp }));
		params.add("gameID", gameID);
		params.add("appID", zaloApp);
		params.add("ver", LoginSigner.signVersion("1.2.3"));

		M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORZALO(ctx), params,
				new M6_HTTPListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							JSONObject data = new JSONObject(new String(
									response));
							int error = data.getInt("returnCode");
							String mgs = data.getString("message");
							if (error == 1) {
								JSONObject jdata = data.getJSONObject("data");
								String _userID = jdata.getString("userID");
								String _sessionID = jdata.getString("sessionID");
								String socialID = jdata.getString("socialID");
								// The OAuth code returned to the listener is read again from ZL_VN
								// at reply time; if that record no longer parses, the reply falls
								// through to the -3 branch.
								String zldata = ShareReference.get(ctx,
										"ZL_VN");
								String oauthcode = new JSONObject(zldata)
										.getString("OauthCode");
								try {
									JSONObject extInfo =jdata.getJSONObject("extInfo");
									if (extInfo.length() != 0) {
										String bypass = jdata.getJSONObject(
												"extInfo").getString("bypass");
										ShareReference.set(ctx, bypass,
												".BYPASS.VNG.MTO");
										ShareReference.set(
												ctx,
												jdata.getJSONObject("extInfo")
														.toString(),
												".EXT_INFO.VNG.MTO");
										Log.d("VNG_SDK",
												"EXT_INFO: "
														+ jdata.getJSONObject(
																"extInfo")
																.toString());
									} else {
										ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
									}
								} catch (Exception ex) {
									Log.d("VNG_SDK",
											"JSON DATA DOEST NOT EXIST KEY: "
													+ ex.getMessage());
									ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
								}
								listener.onComplete(_userID, _sessionID,
										oauthcode, socialID);
							} else {
								// A rejected login deletes the Zalo record and nulls
								// THE_LASTEST_LOGIN_TYPE before notifying, so the listener sees
								// the cleared state.
								ShareReference.remove(ctx, "ZL_VN");
								ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
								listener.onError(mgs, error + "");
							}
						} catch (JSONException e) {
							System.out.println("Error: " + e.getMessage());
							// The parse-failure path clears the same two entries as a rejection.
							ShareReference.remove(ctx, "ZL_VN");
							ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
							listener.onError(e.getMessage(), "-3");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// Clearing is wrapped so that an exception there still lets the error
						// reach the listener.
						try {
							ShareReference.remove(ctx, "ZL_VN");
							ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
						} catch (Exception e2) {
						}
						listener.onError(ctx.getResources()
								.getString(R.string.mto_txtmsg_lostconnection),
								"-400");
					}
				});
	}

	/**
	 * Verifies the Zing record and reports through onSuccess and onFailure, whose code and message
	 * order differs from the other listeners.
	 */
	public static void VerfifyZingID(final Activity ctx,
			final IZingIDListener listner) {
		final String gameID = Constants.GAMEID(ctx);
		final String zaloApp = Constants.ZALO_APP_ID(ctx);
		
		String zingdata = "";
		String userID_Zing = "";
		String oauthCode = "";
		
		try {
			zingdata = ShareReference.get(ctx, "ZM_VN");
			JSONObject localJson = new JSONObject(zingdata);
			userID_Zing = localJson.getString("UserID");
			oauthCode = localJson.getString("OauthCode");
		} catch (Exception ex) {
		}
		

		// The anonymous listener can only capture effectively final locals, and oauthCode is
		// reassigned above, so this copy carries it into the callback.
		final String _oauthcode = oauthCode;
		RequestParams params = new RequestParams();
		params.add("userID", userID_Zing);
		params.add("oauthCode", oauthCode);
		String timestamp = "" + (System.currentTimeMillis() / 1000);
		params.add("timestamp", timestamp);
		params.add("sig", LoginSigner.sign(new String[] {
				gameID,
				userID_Zing,
				oauthCode,
				zaloApp,
				timestamp }));
		params.add("gameID", gameID);
		params.add("appID", zaloApp);
		params.add("ver", LoginSigner.signVersion("1.2.3"));

		M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORZINGID(ctx), params,
				new M6_HTTPListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							JSONObject data = new JSONObject(new String(
									response));
							int error = data.getInt("returnCode");
							String mgs = data.getString("message");
							if (error == 1) {
								JSONObject jdata = data.getJSONObject("data");
								String _userID = jdata.getString("userID");
								String _sessionID = jdata.getString("sessionID");
								String _socialID = jdata.getString("socialID");
								try {
									JSONObject extInfo =jdata.getJSONObject("extInfo");
									if (extInfo.length() != 0) {
										String bypass = jdata.getJSONObject(
												"extInfo").getString("bypass");
										ShareReference.set(ctx, bypass,
												".BYPASS.VNG.MTO");
										ShareReference.set(
												ctx,
												jdata.getJSONObject("extInfo")
														.toString(),
												".EXT_INFO.VNG.MTO");
										Log.d("VNG_SDK",
												"EXT_INFO: "
														+ jdata.getJSONObject(
																"extInfo")
																.toString());
									} else {
										ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
									}
								} catch (Exception ex) {
									Log.d("VNG_SDK",
											"JSON DATA DOEST NOT EXIST KEY: "
													+ ex.getMessage());
									ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
								}
								// Arguments are userID, two empty strings, sessionID, the OAuth
								// code read before the request, and socialID.
								listner.onSuccess(_userID, "", "", _sessionID,
										_oauthcode, _socialID);
							} else {
								ShareReference.remove(ctx, "ZM_VN");
								ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
								// Here the numeric code comes first and the message second, as an
								// int rather than a string.
								listner.onFailure(error, mgs);
							}
						} catch (JSONException e) {
							System.out.println("Error: " + e.getMessage());
							ShareReference.remove(ctx, "ZM_VN");
							ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
							listner.onFailure(-3, e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A transport failure leaves ZM_VN and THE_LASTEST_LOGIN_TYPE in place,
						// unlike the Zalo path.
						listner.onFailure(
								-400,
								ctx.getResources().getString(
										R.string.mto_txtmsg_lostconnection));
					}
				});
	}

	/**
	 * Verifies the Facebook record; FBSocialID is only echoed back in onSuccess, while the ID sent
	 * to the server comes from the stored record.
	 */
	public static void VerfifyFBLogin(final Context ctx,
			final String FBSocialID, final IFBLoginListener listner) {
		final String gameID = Constants.GAMEID(ctx);
		final String zaloApp = Constants.ZALO_APP_ID(ctx);
		// The whole request is built inside this try, so a missing or malformed FB_VN record means
		// no request is sent.
		try {
			final String zingdata = ShareReference.get(ctx,
					"FB_VN");
			JSONObject localJson = new JSONObject(zingdata);
			String socialID = localJson.getString("UserID");
			// Declared final so the success callback can return this same OAuth code.
			final String oauthCode = localJson.getString("OauthCode");

			RequestParams params = new RequestParams();
			params.add("userID", socialID);
			params.add("oauthCode", oauthCode);
			String timestamp = "" + (System.currentTimeMillis() / 1000);
			params.add("timestamp", timestamp);
			params.add("sig", LoginSigner.sign(new String[] {
					gameID,
					socialID,
					oauthCode,
					zaloApp,
					timestamp }));
			params.add("gameID", gameID);
			params.add("appID", zaloApp);
			params.add("ver", LoginSigner.signVersion("1.2.3"));

			M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORFB(ctx), params,
					new M6_HTTPListener() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							try {
								JSONObject data = new JSONObject(new String(
										response));
								int error = data.getInt("returnCode");
								String mgs = data.getString("message");
								if (error == 1) {
									JSONObject jdata = data
											.getJSONObject("data");
									String _userID = jdata
											.getString("userID");
									String _sessionID = jdata
											.getString("sessionID");
									try {
										JSONObject extInfo =jdata.getJSONObject("extInfo");
										if (extInfo.length() != 0) {
											String bypass = jdata.getJSONObject(
													"extInfo").getString(
													"bypass");
											ShareReference.set(ctx, bypass,
													".BYPASS.VNG.MTO");
											ShareReference
													.set(ctx,
															jdata.getJSONObject(
																	"extInfo")
																	.toString(),
															".EXT_INFO.VNG.MTO");
											Log.d("VNG_SDK",
													"EXT_INFO: "
															+ jdata.getJSONObject(
																	"extInfo")
																	.toString());
										} else {
											ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
										}
									} catch (Exception ex) {
										Log.d("VNG_SDK",
												"JSON DATA DOEST NOT EXIST KEY: "
														+ ex.getMessage());
										ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
									}
									// The caller's FBSocialID is returned here, not anything the
									// server sent.
									listner.onSuccess(_userID, _sessionID,
											oauthCode, FBSocialID);
								} else {
									// A rejection removes FB_VN and nulls the last login type
									// before reporting.
									ShareReference.remove(ctx, "FB_VN");
									ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
									listner.onError(mgs, error + "");
								}
							} catch (JSONException e) {
								System.out.println("Error: " + e.getMessage());
								ShareReference.remove(ctx, "FB_VN");
								ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
								listner.onError(e.getMessage(), "-3");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							// Network errors report "-400" without touching stored data.
							listner.onError(
									ctx.getResources().getString(
											R.string.mto_txtmsg_lostconnection),
									"-400");
						}
					});
		} catch (Exception ex) {
		}
	}

	/**
	 * Verifies the Google record and reports only userID and sessionID on success.
	 */
	public static void VerfifyGoogleLogin(final Context ctx,
			final IFGGLoginListener listner) {
		final String gameID = Constants.GAMEID(ctx);
		final String zaloApp = Constants.ZALO_APP_ID(ctx);

		String socialID = "";
		String oauthCode = "";
		// As with guest, Zalo and Zing, a failed read leaves empty strings that are still signed
		// and sent.
		try {
			String zingdata = ShareReference.get(ctx,
					"GG_VN");
			JSONObject localJson = new JSONObject(zingdata);
			socialID = localJson.getString("UserID");
			oauthCode = localJson.getString("OauthCode");
		} catch (Exception ex) {

		}

		RequestParams params = new RequestParams();
		params.add("userID", socialID);
		params.add("oauthCode", oauthCode);
		String timestamp = "" + (System.currentTimeMillis() / 1000);
		params.add("timestamp", timestamp);
		params.add("sig", LoginSigner.sign(new String[] {
				gameID,
				socialID,
				oauthCode,
				zaloApp,
				timestamp }));
		params.add("gameID", gameID);
		params.add("appID", zaloApp);
		params.add("ver", LoginSigner.signVersion("1.2.3"));
		// The Google endpoint constant is named differently from the others but is used the same
		// way.
		M6_HTTPModel.doPost(
				Constants.URL_CREATEGAMESESSIONFORGOOGLE(ctx),
				params, new M6_HTTPListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							JSONObject data = new JSONObject(
									new String(response));
							int error = data.getInt("returnCode");
							String mgs = data.getString("message");
							if (error == 1) {
								JSONObject jdata = data
										.getJSONObject("data");
								String _userID = jdata
										.getString("userID");
								String _sessionID = jdata
										.getString("sessionID");
								try {
									JSONObject extInfo =jdata.getJSONObject("extInfo");
									if (extInfo.length() != 0) {
										String bypass = jdata.getJSONObject(
												"extInfo").getString("bypass");
										ShareReference.set(ctx, bypass,
												".BYPASS.VNG.MTO");
										ShareReference.set(
												ctx,
												jdata.getJSONObject("extInfo")
														.toString(),
												".EXT_INFO.VNG.MTO");
										Log.d("VNG_SDK",
												"EXT_INFO: "
														+ jdata.getJSONObject(
																"extInfo")
																.toString());
									} else {
										ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
									}
								} catch (Exception ex) {
									Log.d("VNG_SDK",
											"JSON DATA DOEST NOT EXIST KEY: "
													+ ex.getMessage());
									ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
								}
								// No OAuth code or socialID is passed back for Google.
								listner.onSuccess(_userID, _sessionID);
							} else {
								// On rejection GG_VN is deleted and the last login type nulled,
								// matching the Zalo, Zing and Facebook paths.
								ShareReference.remove(ctx, "GG_VN");
								ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
								listner.onError(mgs, error + "");
							}
						} catch (JSONException e) {
							System.out.println("Error: " + e.getMessage());
							ShareReference.remove(ctx, "GG_VN");
							ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
							listner.onError(e.getMessage(), "-3");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// As elsewhere, transport failure maps to the lost-connection text and
						// "-400".
						listner.onError(ctx.getResources().getString(
								R.string.mto_txtmsg_lostconnection), "-400");
					}
				});
	}
}
