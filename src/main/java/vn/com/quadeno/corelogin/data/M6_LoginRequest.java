/*
 * Builds and sends the account requests of a login SDK: password login, guest login by device,
 * binding a guest to an email and password, recovery, password reset, and two token logins. Each
 * static method takes the game ID from Constants, adds a timestamp in seconds and a LoginSigner
 * signature over its own list of fields, and posts the form through M6_HTTPModel. The response
 * handler parses JSON and treats returnCode 1 as success, passing the parsed fields to the
 * caller's listener. Any other code passes through with the server message, a parse error is
 * reported as -3, and a transport failure as -400 with a localized lost-connection text. The four
 * login methods also write shared preferences through ShareReference: extInfo data on success, and
 * on a rejected or unparsable reply they remove that login kind's stored record and null
 * THE_LASTEST_LOGIN_TYPE.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Context;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IFGGLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.LoginSigner;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.utils.MyUniqueID;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use this class without an instance. Each request method takes
 * a Context, which it uses for preference access, string resources and endpoint lookup.
 */
public class M6_LoginRequest {


    /**
     * Both fields are static and start null, so they are shared across the process and any reader
     * must handle null until something assigns them.
     */
    public static OnZaloLoginListener zalologinlistener = null;
    public static ArrayList<OnZaloLoginListener> observers = null;

    /**
     * Callback pair: the success method carries a user ID and an oauth code, while onCancel
     * carries nothing.
     */
    public interface OnZaloLoginListener {
        void onZaloLoginSuccessful(String userID, String oauthCode);

        void onCancel();
    }


    /**
     * Logs in with a username and password. The same MD5 digest of the password is sent as p and
     * signed in the list gameID, username, digest, timestamp, so the two must stay in step if
     * either changes.
     */
    public static void requestZingID(final Context ctx, final String _username, final String _password,
                                     final IZingIDListener listener) {
        String gameversion = "";
        // If the stored GAME_VERSION lookup throws, game_version is sent empty and the request
        // still goes out.
        try {
            gameversion = ShareReference.get(ctx, "GAME_VERSION");
        } catch (final Exception e) {
            System.out.println("Error in create LoadingDialog: " + e.getMessage());
        }
        String gameID = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("u", _username);
        params.add("p", Utils.md5(_password));
        // Unix time in whole seconds as a decimal string; for example, 1700000000999 ms becomes
        // "1700000000". The same string is both sent and signed, so it must be computed once.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add(
                "sig",
                LoginSigner.sign(new String[]{gameID, _username, Utils.md5(_password),
                        timestamp}));
        params.add("gameID", gameID);
        params.add("game_version", gameversion);
        // ver is LoginSigner.signVersion applied to a fixed literal. It is added after the
        // signature and is not part of the signed list.
        params.add("ver", LoginSigner.signVersion("1.2.3"));

        // Every outcome reaches the caller through listener in one of three forms: success fields,
        // the server's returnCode with its message, or a local code (-3 for parse errors, -400 for
        // transport failures).
        M6_HTTPModel.doPost(Constants.URL_ZINGID(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    // returnCode 1 is the only success value. Any other code, including 0 and
                    // negative values, is forwarded unchanged with the server message.
                    if (error == 1) {
                        // The username is stored under zingid_thelastest_userid before the data
                        // block is read. It therefore stays stored even if a later getString
                        // throws and the -3 path runs.
                        ShareReference.set(ctx, _username, "zingid_thelastest_userid");
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        // dob must be numeric in the JSON. It is read as a long and turned into
                        // its decimal string, so 19900101 becomes "19900101"; a non-numeric value
                        // throws into the -3 handler.
                        String _dob = String.valueOf(jdata.getLong("dob"));
                        String _accountName = jdata.getString("accountName");
                        String _sessionID = jdata.getString("sessionID");
                        String _oauthCode = jdata.getString("oauthCode");
                        String _socialID = jdata.getString("socialID");
                        // This inner try keeps extInfo problems away from the outer handler, so
                        // the login still succeeds. A missing extInfo, or one without a bypass
                        // key, lands in the catch and stores an empty EXT_INFO. Example:
                        // {"bypass":"x"} stores "x" under .BYPASS.VNG.MTO and the whole object
                        // text under .EXT_INFO.VNG.MTO.
                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                ShareReference.set(ctx, bypass, ".BYPASS.VNG.MTO");
                                ShareReference.set(ctx, jdata.getJSONObject("extInfo").toString(),
                                        ".EXT_INFO.VNG.MTO");
                                Log.d("VNG_SDK", "EXT_INFO: "
                                        + jdata.getJSONObject("extInfo").toString());
                            } else {
                                // An empty extInfo {} clears EXT_INFO but leaves any earlier
                                // BYPASS value in place; the catch path below does the same.
                                ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                            }
                        } catch (Exception e) {
                            Log.d("VNG_SDK", "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                        }
                        listener.onSuccess(_userID, _dob, _accountName, _sessionID, _oauthCode,
                                _socialID);
                    } else {
                        // A rejected login removes the stored ZM_VN record and nulls
                        // THE_LASTEST_LOGIN_TYPE, and both happen before the listener is told.
                        ShareReference.remove(ctx, "ZM_VN");
                        ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
                        listener.onFailure(error, mgs);
                    }
                } catch (final JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    ShareReference.remove(ctx, "ZM_VN");
                    ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
                    listener.onFailure(-3, e.getMessage() + "");
                }
            }

            // A transport failure leaves stored login data untouched and reports -400 with the
            // localized lost-connection string. The status code and body are ignored.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                listener.onFailure(-400,
                        ctx.getResources().getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }


    /**
     * Logs in as a guest identified by MyUniqueID.getIID. The signed list is gameID, deviceID,
     * timestamp, which matches the fields sent apart from ver.
     */
    public static void GuestLogin(final Context ctx, final IGuestLoginListener listner) {
        // Get GameID
        String gameID = Constants.GAMEID(ctx);

        // Get DeviceID
        String deviceID = MyUniqueID.getIID(ctx);
        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add("sig", LoginSigner.sign(new String[]{gameID, deviceID, timestamp}));
        params.add("gameID", gameID);
        params.add("ver", LoginSigner.signVersion("1.2.3"));

        M6_HTTPModel.doPost(Constants.URL_GUESTLOGIN(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        String _accountName = jdata.getString("accountName");

                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            // Same extInfo handling as requestZingID: a non-empty object must
                            // contain bypass, otherwise the catch stores an empty EXT_INFO and
                            // login still completes.
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                ShareReference.set(ctx, bypass, ".BYPASS.VNG.MTO");
                                ShareReference.set(ctx, jdata.getJSONObject("extInfo").toString(),
                                        ".EXT_INFO.VNG.MTO");
                                Log.d("VNG_SDK", "EXT_INFO: "
                                        + jdata.getJSONObject("extInfo").toString());
                            } else {
                                ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                            }
                        } catch (Exception e) {
                            Log.d("VNG_SDK", "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                        }

                        // The fourth argument is the literal "false" on every success of this
                        // call.
                        listner.onComplete(_userID, _sessionID, _accountName, "false");
                    } else {
                        // A rejection clears the GU_VN guest record. ProtectAccount reads that
                        // record later, so after this point it has no guest userID to send.
                        ShareReference.remove(ctx, "GU_VN");
                        ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
                        // Unlike IZingIDListener.onFailure, this onError takes the message first
                        // and then the code as a string; for example, returnCode 5 arrives as "5".
                        listner.onError(mgs, error + "");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    ShareReference.remove(ctx, "GU_VN");
                    ShareReference.set(ctx, null, "THE_LASTEST_LOGIN_TYPE");
                    listner.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection),
                        "-400");
            }
        });
    }

    /**
     * Binds the current guest account to an email and password. The password digest is signed
     * together with gameID, the guest userID, email and timestamp, in that order.
     */
    public static void ProtectAccount(final Context ctx, final String email, final String pass,
                                      final M6_MappingListener listener) {
        String gameID = Constants.GAMEID(ctx);
        String userID_Guest = "";
        // The guest userID comes from the JSON stored under GU_VN, key UserID. If that record is
        // absent or unreadable, the empty catch leaves userID_Guest as "" and the request is still
        // sent and signed with it.
        try {
            String guestdata = ShareReference.get(ctx, "GU_VN");
            userID_Guest = new JSONObject(guestdata).getString("UserID");
        } catch (Exception e1) {

        }
        RequestParams params = new RequestParams();
        params.add("password", Utils.md5(pass));
        params.add("email", email);
        params.add("userID", userID_Guest);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add(
                "sig",
                LoginSigner.sign(new String[]{gameID, userID_Guest, email, Utils.md5(pass),
                        timestamp}));
        params.add("gameID", gameID);
        params.add("ver", LoginSigner.signVersion("1.2.3"));

        M6_HTTPModel.doPost(Constants.URL_PROTECTACCOUNT(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _accountName = jdata.getString("accountName");
                        String _email = jdata.getString("email");

                        // .IS_PROTECTED is set to "true" before the session lookup. If the GU_VN
                        // record lacks SessionID, the flag stays set while the caller receives -3.
                        ShareReference.set(ctx, "true", ".IS_PROTECTED");
                        String guestdata = ShareReference.get(ctx, "GU_VN");
                        // The sessionID handed to the listener comes from the stored guest record,
                        // not from the response data.
                        String sessionID = new JSONObject(guestdata).getString("SessionID");
                        listener.onResult(_userID, _accountName, _email, sessionID);
                    } else {
                        // M6_MappingListener.onError takes the code first and then the message. No
                        // stored state is cleared on this path or on the -3 path.
                        listener.onError(error + "", mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    listener.onError("-3", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                listener.onError("-400", ctx
                        .getResources()
                        .getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    /**
     * Signs in to an existing email account, signed over gameID, email, password digest and
     * timestamp. It writes no shared preferences, and unlike ProtectAccount it takes sessionID
     * from the response data.
     */
    public static void RecoveryAccount(final Context ctx, final String email, final String pass,
                                       final M6_RecoverListener listener) {
        String gameID = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("password", Utils.md5(pass));
        params.add("email", email);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add("sig",
                LoginSigner.sign(new String[]{gameID, email, Utils.md5(pass), timestamp}));
        params.add("gameID", gameID);
        params.add("ver", LoginSigner.signVersion("1.2.3"));

        M6_HTTPModel.doPost(Constants.URL_RECOVERY(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _accountName = jdata.getString("accountName");
                        String _email = jdata.getString("email");
                        String _sessionID = jdata.getString("sessionID");
                        // All four data fields must be present; a missing one throws into the -3
                        // handler and onResult is not called.
                        listener.onResult(_userID, _accountName, _email, _sessionID);
                    } else {
                        listener.onError(error + "", mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    listener.onError("-3", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                listener.onError("-400", ctx
                        .getResources()
                        .getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    /**
     * Asks the server to begin a password reset for the given email, signed over gameID, email and
     * timestamp.
     */
    public static void ForgetPassword(final Context ctx, final String email,
                                      final M6_ForgetPasswordListner listener) {
        String gameID = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("email", email);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add("sig", LoginSigner.sign(new String[]{gameID, email, timestamp}));
        params.add("gameID", gameID);
        params.add("ver", LoginSigner.signVersion("1.2.3"));

        M6_HTTPModel.doPost(Constants.URL_FORGETPASS(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    // Only returnCode and message are read; the data object is never parsed, so a
                    // success reply needs nothing more.
                    if (error == 1) {
                        listener.onSuccess();
                    } else {
                        listener.onError(error + "", mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    listener.onError("-3", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                listener.onError("-400", ctx
                        .getResources()
                        .getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    /**
     * Exchanges a social ID and an oauth code for a session. deviceID is sent but is outside the
     * signature, which covers gameID, socialID, oauthCode and timestamp in that order.
     */
    public static void requestFBLogin(final Context ctx, final String socialID,
                                      final String oauthCode, final IFBLoginListener listner) {
        // Get GameID
        String gameID = Constants.GAMEID(ctx);

        // Get DeviceID
        String deviceID = MyUniqueID.getIID(ctx);
        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add("sig", LoginSigner.sign(new String[]{gameID, socialID, oauthCode, timestamp}));
        params.add("gameID", gameID);
        params.add("socialID", socialID);
        params.add("oauthCode", oauthCode);
        params.add("ver", LoginSigner.signVersion("1.2.3"));

        M6_HTTPModel.doPost(Constants.URL_FBLOGIN(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // Same extInfo handling as the other logins: problems here are logged and
                        // reduced to an empty EXT_INFO without failing the login.
                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                ShareReference.set(ctx, bypass, ".BYPASS.VNG.MTO");
                                ShareReference.set(ctx, jdata.getJSONObject("extInfo").toString(),
                                        ".EXT_INFO.VNG.MTO");
                                Log.d("VNG_SDK", "EXT_INFO: "
                                        + jdata.getJSONObject("extInfo").toString());
                            } else {
                                ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                            }
                        } catch (Exception e) {
                            Log.d("VNG_SDK", "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                        }
                        // The oauthCode and socialID passed back are the caller's own arguments,
                        // not values from the response.
                        listner.onSuccess(_userID, _sessionID, oauthCode, socialID);
                    } else {
                        // A rejection removes the stored FB_VN record and nulls
                        // THE_LASTEST_LOGIN_TYPE before notifying the caller.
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

            // A transport failure reports -400 with the lost-connection string and leaves FB_VN in
            // place.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection),
                        "-400");
            }
        });
    }

    /**
     * Follows the same flow as requestFBLogin against URL_CREATEUSERGOOGLE. The userID argument is
     * both signed and sent as socialID.
     */
    public static void requestGoogleLogin(final Context ctx, final String userID,
                                          final String oauthCode, final IFGGLoginListener listner) {
        // Get GameID
        String gameID = Constants.GAMEID(ctx);

        // Get DeviceID
        String deviceID = MyUniqueID.getIID(ctx);
        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add("sig",
                LoginSigner.sign(new String[]{gameID, userID, oauthCode, timestamp}));
        params.add("gameID", gameID);
        params.add("socialID", userID);
        params.add("oauthCode", oauthCode);
        params.add("ver", LoginSigner.signVersion("1.2.3"));

        M6_HTTPModel.doPost(Constants.URL_CREATEUSERGOOGLE(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                ShareReference.set(ctx, bypass, ".BYPASS.VNG.MTO");
                                ShareReference.set(ctx, jdata.getJSONObject("extInfo").toString(),
                                        ".EXT_INFO.VNG.MTO");
                                Log.d("VNG_SDK", "EXT_INFO: "
                                        + jdata.getJSONObject("extInfo").toString());
                            } else {
                                ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                            }
                        } catch (Exception e) {
                            Log.d("VNG_SDK", "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            ShareReference.set(ctx, "", ".EXT_INFO.VNG.MTO");
                        }
                        // Only userID and sessionID from the response reach the listener; extInfo
                        // is kept solely in preferences.
                        listner.onSuccess(_userID, _sessionID);
                    } else {
                        // A rejection removes the stored GG_VN record and nulls
                        // THE_LASTEST_LOGIN_TYPE, matching the cleanup done by the other login
                        // methods.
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

            // A transport failure reports -400 with the localized lost-connection text and changes
            // no stored data.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection),
                        "-400");
            }
        });
    }


}
