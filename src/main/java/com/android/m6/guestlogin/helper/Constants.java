/*
 * Holds the constants the guest-login SDK shares: channel codes, storage keys, screen, button and
 * request codes, and server addresses. It also has static helpers that take a Context and read
 * stored settings through ShareReference.get, using key fields from this class such as GAMEID,
 * LOGIN_SERVER and ACCOUNT_API. Addresses come in three shapes: hosts built by splicing the stored
 * game id into a host pattern written in code, the login address formatted from the stored
 * loginServer pattern, and account endpoints made by appending a path to the stored accountAPI
 * base. The other helpers return a stored value as is, except PAYMENT_APP_ID, which parses it to a
 * long. No helper keeps state; each reads the store on every call, so its result depends on what
 * is stored under those keys at that moment.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;

import com.android.m6.utils.ShareReference;

/********************************************************************************************
 *-NOT_CONNECTION   :  No network transmission
 ********************************************************************************************/
public class Constants {

	/*****************************CALL HANDLE DISPLAY UI FOR SOCIAL FEATURE********************************/
	public static final String API = "handle_social_feature_with_api";

	public static final String UI = "handle_social_feature_with_ui";

	public static final String SMS = "SMS";

	public static final String FACEBOOK = "FB";

	public static final String GOOGLE = "GG";

	public static final String ZALO = "ZL";

	public static final String ZING = "ZM";

	public static final String GUEST = "GU";

	/**
	 * GUEST holds "GU" while the field named GU holds "GU_m", so comparing a channel string with
	 * GU will not match "GU".
	 */
	public static final String GU = "GU_m";

	public static final String TELCO_MOBI = "TELCO_MOBI";

	public static final String TELCO_VINAPHONE = "TELCO_VINAPHONE";

	public static final String TELCO_VIETTEL = "TELCO_VIETTEL";

	public static final String ZING_CARD = "ZING_CARD";

	public static final String ATM = "ATM";

	public static final String CREDIT_CARD = "CREDIT_CARD";

	public static final String GOOGLE_WALLET = "GOOGLE_WALLET";

	/**
	 * The eight position codes run clockwise from TOP_LEFT = 1 through TOP_CENTER, TOP_RIGHT,
	 * RIGHT_CENTER, BUTTOM_RIGHT and BUTTOM_CENTER, which puts BUTTON_LEFT = 7 between
	 * BUTTOM_CENTER and LEFT_CENTER = 8.
	 */
	public static final int BUTTON_LEFT = 7;

	public static final int BUTTOM_CENTER = 6;

	public static final int BUTTOM_RIGHT = 5;

	public static final int RIGHT_CENTER = 4;

	public static final int TOP_RIGHT = 3;

	public static final int TOP_CENTER = 2;

	public static final int TOP_LEFT = 1;

	public static final int LEFT_CENTER = 8;

	public static final String SOCIALID = "socialID";

	/**
	 * Every helper below that builds a host reads the game id under this key, so the id must be
	 * stored before those helpers give a usable address.
	 */
	public static final String GAMEID = "gameID";

	public static final String LOGIN_SERVER = "loginServer";

	/**
	 * URL_REAL uses the value stored under LOGIN_SERVER as a format pattern, and the account
	 * endpoint helpers use the value stored under ACCOUNT_API as the base they append paths to.
	 */
	public static final String ACCOUNT_API = "accountAPI";

	public static final String ZALO_APP_ID = "appID";

	public static final String FB_APPID = "fbID";

	/**
	 * This field and the Client_Id_Web_App_Type(Context) method share a name, which Java allows
	 * because fields and methods live in separate namespaces.
	 */
	public static final String Client_Id_Web_App_Type ="Client_Id_Web_App_Type";

	/**
	 * The Client_Id_Web_App_Type(Context) method reads the stored value under the key in the field
	 * above and never returns this literal.
	 */
	public static final String CLIENT_ID_WEB_APP_TYPE = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

	/**
	 * FB_LOGIN_TOKEN and FB_TOKEN both hold "fbToken", so both names address the same stored
	 * entry.
	 */
	public static final String FB_LOGIN_TOKEN = "fbToken";

	public static final String FB_EXPIRE_TIME = "fbExpiredTime";

	public static final String KEY_DISPLAY_NAME = "displayName";

	public static final String IMAGE_FROM_CAPTURE ="image_from_capture_screen";

	public static final String IMAGE_FROM_STORAGE ="image_from_local_storage";

	/**
	 * These strings equal the values of the matching android.Manifest.permission constants, so
	 * they can be passed wherever those are expected.
	 */
	public static final String MANIFEST_PERMISSION_GETACCOUNTS = "android.permission.GET_ACCOUNTS";

	public static final String MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	public static final String MANIFEST_PERMISSION_CAMERA = "android.permission.CAMERA";

	public static final String LOADING = "Loading . . .";

	public static final String LOGTAG = "VNG_TRACKING";

	public static final String SDK_SOURCE = "SDK-Source";

	public static final int ORDER_SUCCESS = 3;


	/*********************************Server*****************************************/

	public static final String SOCIAL_LOGIN(Context context) {
		// With a stored game id "abc" the key becomes "SOCIAL_LOGINabc", which gives each game its
		// own entry; a null id is concatenated as the text "null".
		String gameID = ShareReference.get(context, GAMEID);
		String key = "SOCIAL_LOGIN" + gameID;
		return key;
	}

	public static final String URL_DEV(Context context) {
		String gameID = ShareReference.get(context, GAMEID);
		// The id becomes the host label right after "login." and the rest of the host is fixed in
		// code, unlike URL_REAL, which takes its pattern from storage.
		String url = "https://login." + gameID + ".g6.gameportal.example/";
		return url;
	}

	public static final String URL_REAL(Context context) {
		// The stored pattern goes to String.format with the id as its only argument: one %s takes
		// the id, a pattern without %s ignores it, a second %s throws
		// MissingFormatArgumentException, and a null pattern throws NullPointerException.
		String gameID = ShareReference.get(context, GAMEID);
		// The address comes from the "loginServer" setting of VNGConfiguration.ref, with %s standing
		// for the game id: "https://login.%s.g6.gameportal.example/".
		String url = String.format(ShareReference.get(context, LOGIN_SERVER), gameID);
		return url;
	}

	public static final String getURL(Context context) {
		// getURL never calls URL_DEV, so its callers always get the address built from the stored
		// loginServer pattern.
		return URL_REAL(context);
	}

	/*********************************Paynment*****************************************/
	public static final String WALLET_BALANCE(Context context) {
		String gameID = ShareReference.get(context, GAMEID);
		// Like the login host, but the id goes in after "wallet."; the three wallet helpers differ
		// only in the path, and check_ip sits under /web/.
		String url = "https://wallet." + gameID + ".g6.gameportal.example/check_balance.php";
		return url;
	}

	public static final String WALLET_MEMCACHE(Context context){
		String gameID = ShareReference.get(context, GAMEID);
		String url = "https://wallet."+gameID+".g6.gameportal.example/check_memcache.php";
		return url;
	}

	public static final String WALLET_CHECK_IP(Context context){
		String gameID = ShareReference.get(context, GAMEID);
		String url = "https://wallet."+gameID+".g6.gameportal.example/web/check_ip.php";
		return url;
	}

	/********************************** OTHER CASE ****************************/

	public static final String IMAGE_WEB(Context context) {
		String gameID = ShareReference.get(context, GAMEID);
		// The image hosts are written in code, so changing the stored loginServer pattern does not
		// move them; only the stored game id changes them.
		String url = "https://login." + gameID + ".g6.gameportal.example/images/button_web.png";
		return url;
	}

	public static final String IMAGE_WEB_RED(Context context) {
		String gameID = ShareReference.get(context, GAMEID);
		String url = "https://login." + gameID + ".g6.gameportal.example/images/button_web_reddot.png";
		return url;
	}

	public static final String IMAGE_FIRST_RED(Context context) {
		String gameID = ShareReference.get(context, GAMEID);
		String url = "https://login." + gameID + ".g6.gameportal.example/images/button_first_reddot.png";
		return url;
	}

	/********************************** Stored app settings *************************/

	public static final String Client_Id_Web_App_Type(Context context) {
		// Reads the stored setting whose key is the Client_Id_Web_App_Type field.
		String value = ShareReference.get(context, Client_Id_Web_App_Type);
		return value;
	}

	public static final String FB_APP_ID(Context context) {
		// Returns the value stored under "fbID" unchanged.
		String fbId = ShareReference.get(context, FB_APPID);
		return fbId;
	}

	// Throws if the stored payment app id is missing or not a number
	public static long PAYMENT_APP_ID(Context context) {
		// A stored "12345" gives 12345L; embedded spaces or digits beyond the long range make
		// parseLong throw NumberFormatException as well.
		long paymentAppId = Long.parseLong(ShareReference.get(context, PAYMENT_APP_ID));
		return paymentAppId;
	}

	public static final String PRIVATE_KEY_1(Context context) {
		// Returns the stored value under "payment_private_key1" unchanged; the key field is
		// declared further down the class.
		String paymentPrivateKey1 = ShareReference.get(context, PAYMENTPRIVATE_KEY1);
		return paymentPrivateKey1;
	}

	public static final String SECRETKEY_PAYMENT(Context context) {
		String secretKey = ShareReference.get(context, SECRECTKEY_PAYMENT);
		return secretKey;
	}

	public static final String GAMEID(Context context) {
		// Returns the same raw id that the host helpers splice into their addresses.
		String gameId = ShareReference.get(context, GAMEID);
		return gameId;
	}

	public static final String APP_SECRET(Context context) {
		// Reads the key held in ZALO_APP_SECRET, a field declared further down the class.
		String zaloAppSecretKey = ShareReference.get(context, ZALO_APP_SECRET);
		return zaloAppSecretKey;
	}

	public static final String ZALO_APP_ID(Context context) {
		String appId = ShareReference.get(context, ZALO_APP_ID);
		return appId;
	}

	/********************************** Time out connection *************************/

	public static final int TIMEOUTS_DIALOG = 15000;

	/**
	 * TIMEOUTS_DIALOG and this constant both hold 15000 but are separate, so changing one leaves
	 * the other as it is.
	 */
	public static final int TIMEOUTS_REQUEST_NETWORK_DEFAULT = 15000;

	/***********************************NETWORK ERROR***********************************/
	public static final int NOT_CONNECTION = -102;

	public static final String IS_PROTECTED = ".IS_PROTECTED";

	/*************************************************************************/
	public static final int POPUP_SHOW = 1;

	public static final int ZALO_FORM_SHOW = 2;

	public static final int DEFAULT_CHANNEL = 1;

	/**
	 * DEFAULT_FACEBOOK_CHANNEL and DEFAULT_GUESS_CHANNEL share the value 4, so the number alone
	 * cannot tell these two defaults apart.
	 */
	public static final int DEFAULT_FACEBOOK_CHANNEL = 4;

	public static final int DEFAULT_GUESS_CHANNEL = 4;

	public static final int DEFAULT_SHOWLOGIN = 0;
	
	public static final int DEFAULT_GOOGLE_CHANNEL = 5;

	public static final int DEFAULT_ZALO_CHANNEL = 2;

	public static final int DEFAULT_ZINGID_CHANNEL = 3;

	public static final String LIST_CHANNEL_LOGIN = "list_channel_login";

	public static final String LIST_SUPPORT_DATA = "list_support_data";

	public static final String LINE_SOCIAL = "line_social";

	public static final String ALL_FRIENDS = "all_friends_social";
	
	public static final String ZALO_SOCIAL = "zalo_social";

	public static final String COUNTRY_LOGIN = "country_login";

	public static final String COUNTRY_PAYMENT = "country_payment";

	/*************FORCE PROTECT ACCOUNT COUNT **************/

	public static final String FORCE_PROTECT_ACCOUNT= "force_protect_account";
	
	/**
	 * The count and the local count are separate keys, so each is stored and read as its own
	 * entry.
	 */
	public static final String FORCE_PROTECT_ACCOUNT_COUNT= "force_protect_account_count";
	
	public static final String FORCE_PROTECT_ACCOUNT_COUNT_LOCAL= "force_protect_account_count_local";

	public static final String FORCE_PROTECT_ACCOUNT_ON_OFF = "force_protect";

	public static final String GAME_VERSION = "GAME_VERSION";

	public static final String Z_USERNAME = "MTO_USN";

	public static final String Z_PW ="MTO_PW";

	public static final String ZINGID_THELASTEST_UID = "zingid_thelastest_userid";

	public static final String SENDER_ID = "sender_id";

	public static final String NOTIFY = "4450544b2e4e4f54494659";

	public static final String BAN = "4450544b2e42414e";

	public static final String DATA = ".3382743";

	/***************************COUNTRY KEY *************************************/
	public static final String C_VIETNAM = "vietnam";

	public static final String C_INDO = "indo";

	public static final String C_THAILAN = "thailand";

	public static final String C_MALAYSIA = "malaysia";

	public static final String C_SINGAPORE = "singapore";

	public static final String C_OTHER = "other";

	/*************************** PUSH NOTIFY *************************************/

	public static final int MAX_NOTIFY = 1000;

	/**************************Country *****************************************/
	public static final String COUNTRY_OTHER = "other";

	public static final String COUNTRY_KEY = "country";

	/*******************************CHECK KEY*****************************************/
	public static final int KEY_EXIST = 1;

	/**
	 * KEY_EXIST and KEY_NOT_EXIST differ in sign, +1 and -1, and neither is zero.
	 */
	public static final int KEY_NOT_EXIST = -1;

	/**
	 * The trailing space is part of the value, so any text appended to it follows after that
	 * space.
	 */
	public static final String HEADER_VALUE = "MTO_ANDROID_SDK ";

	/**
	 * PRIVATE_KEY_1, PAYMENT_APP_ID, SECRETKEY_PAYMENT and APP_SECRET above read these key names;
	 * method bodies may refer to static fields declared later in the class.
	 */
	public static final String PAYMENTPRIVATE_KEY1 = "payment_private_key1";

	public static final String PAYMENT_APP_ID = "paymentappid";

	public static final String SECRECTKEY_PAYMENT = "Secretkey_payment";

	public static final String ZALO_APP_SECRET = "appsecret_key";

	public static final String AUTO_LOGIN_TYPE =".62ccc48b9a3b3763135f5fdf02bb8748";

	public static final String NORMAL_ZALO_LOGIN = ".04ed7569ddfbd3a895da1c94228bc287";

	public static final String DIRECT_ZALO_LOGIN = ".862fdca01d94776c00476baefaf3a1f1";

	public static final String DIRECT_LOGIN = ".40b6457896533486442e0fd164f6a496";

	public static final String LOGIN_SHOW_UI = ".d7546133b1749881b651a4c148c54369";

	public static final String ONLY_ZALO_LOGIN = ".e9eea81023fdc4553d10c6af1967831a";

	public static final String ONLY_ZINGID_LOGIN = ".9c1665ce33ab2ef1ba1eabda3ebe3721";

	public static final String ONLY_GUEST_LOGIN = ".bc9783a307f341dbb32a9f15e863b012";

	public static final String ONLY_ZINGID_API_LOGIN = ".5759960096cfe00e32b0a2e61748605d";

	public static final String FB_TOKEN = "fbToken";

	public static final String FB_EMAIL = "fbEmail";

	/**
	 * Held as a String, so a caller needing the number must parse it, for example Integer.parseInt
	 * gives 4.
	 */
	public static final String GU_COUNTER_POLICY = "4";

	public static final int PRODUCTION_ENVIRONMENT = 1;

	public static final int DEVELOPMENT_ENVIRONMENT = 0;

	public static final String OS_NAME = "android";

	public static final String INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR = "NETWORK_CONNECTION_POLICY";

	/**
	 * Also a String; Long.parseLong or Integer.parseInt turns it into 300000 before any
	 * arithmetic.
	 */
	public static final String INTERNAL_CHECK_NETWORK_CONNECTION_POLICY = "300000";

	//GU NORMAL
	public static final String GU_c = "GU_c";

	public static final String GU_VN = "GU_VN";


	//GU
	public static final String ZM_VN = "ZM_VN";

	public static final String ZL_VN = "ZL_VN";

	public static final String GG_VN = "GG_VN";

	public static final String FB_VN = "FB_VN";

	public static final String ZALO_LOGIN_SOCIAL =".5a616c6f4c6f67696e536f6369616c";

	public static final String APP_USERS= "user_used_app";

	public static final String APP_NON_USERS= "user_not_used_app";

	/**
	 * The screen codes run in sequence from 2000 to 2006 and do not overlap the button codes from
	 * 1000 or the request codes 1991 and 9001.
	 */
	public static final int LOGINUI_SCREEN = 2000;

	public static final int CUSTOMERSUPPORT_SCREEEN = 2001;

	public static final int REGISTER_SCREEN = 2002;

	public static final int RECOVER_SCREEN = 2003;

	public static final int FORGOT_PASS_SCREEN = 2004;

	public static final int LOGIN_ZING_SCREEN = 2005;

	public static final int UPDATEINFO_SCREEN = 2006;

	public static final int REQUEST_CODE_LOGIN = 1991;

	public static final int RC_SIGN_IN = 9001;

	// Login buttons
	public static final int BTN_GUEST = 1000;

	public static final int BTN_RECOVER = 1001;

	public static final int BTN_REGISTER = 1002;

	public static final int BTN_FB = 1003;

	public static final int BTN_GG = 1004;

	public static final int BTN_ZM = 1005;

	/**
	 * The button codes run from 1000 to 1005 and then jump to 1007, so no button here uses 1006.
	 */
	public static final int BTN_ZL = 1007;

	//Google pay
	public static final int WALLETRES_SUCCESS = 0;

	/**
	 * WALLETRES codes run 0 to 3, and only 0 means success.
	 */
	public static final int WALLETRES_FAILURE = 1;

	public static final int WALLETRES_CANCELLED = 2;

	public static final int WALLETRES_UNKNOWN = 3;


	// ZINGID URL USER
	public static final String URL_EXTINFO(Context context) {
		// These endpoints hang off the "accountAPI" setting of VNGConfiguration.ref
		// ("https://pp.m.gameportal.example/api/login/") and do not vary with the stored game id.
		String url = ShareReference.get(context, ACCOUNT_API) + "updateExtInfo";
		// Plain concatenation adds no separator, so the stored base must end with "/"; otherwise
		// the path runs straight into the last segment of the base.
		return url;
	}

	public static final String URL_ZINGID(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "auth/zing";
		return url;
	}

	public static final String URL_ZALOLOGIN(Context context) {
		// createUser endpoints exist for zalo, guest, facebook and google, while Zing login goes
		// through auth/zing instead.
		String url = ShareReference.get(context, ACCOUNT_API) + "createUser/zalo";
		return url;
	}

	public static final String URL_GUESTLOGIN(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "createUser/guest";
		return url;
	}

	public static final String URL_FBLOGIN(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "createUser/facebook";
		return url;
	}

	public static final String URL_PROTECTACCOUNT(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "mapGuestEmail";
		return url;
	}

	public static final String URL_GAMESESSIONFORGUEST(Context context) {
		// createGameSession endpoints exist for guest, zalo, zing, facebook and google, so every
		// channel that has one here has a session endpoint.
		String url = ShareReference.get(context, ACCOUNT_API) + "createGameSession/guest";
		return url;
	}

	public static final String URL_GAMESESSIONFORZALO(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "createGameSession/zalo";
		return url;
	}

	public static final String URL_GAMESESSIONFORZINGID(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "createGameSession/zing";
		return url;
	}

	public static final String URL_GAMESESSIONFORFB(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "createGameSession/facebook";
		return url;
	}

	public static final String URL_RECOVERY(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "recoverGuestEmail";
		return url;
	}

	public static final String URL_FORGETPASS(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "forgetPassword";
		return url;
	}

	public static final String URL_CREATEGAMESESSIONFORGOOGLE(Context context) {
		// The google pair follows the same base-plus-path rule as the other channels, even though
		// it sits apart from them.
		String url = ShareReference.get(context, ACCOUNT_API) + "createGameSession/google";
		return url;
	}

	public static final String URL_CREATEUSERGOOGLE(Context context) {
		String url = ShareReference.get(context, ACCOUNT_API) + "createUser/google";
		return url;
	}


	// Log tags
	public static final String VNG_LOGTAG = "VNG_SDK";

	public static final String VNG_DEBUG_PAYMENT ="VNG_PAYMENT_DEBUG";

	public static final String VNG_LOG = "VNG_LOG";

	public static final String FRIENDS_LIST_KEY = "data";

	/**
	 * FRIENDS_LIST_KEY and TOTAL_COUNT_KEY are plain field names, "data" and "total_count", for
	 * reading a friends list and its size.
	 */
	public static final String TOTAL_COUNT_KEY = "total_count";

	/**
	 * Define argument tag for get new, latest loggin channel
	 */
	public static final String NEWEST_LOGIN_CHANNEL = "THE_LASTEST_LOGIN_TYPE";

	/**
	 * GUEST_CHANNEL, FB_CHANNEL and GG_CHANNEL are tags that differ from the short channel codes
	 * GU, FB and GG above.
	 */
	public static final String GUEST_CHANNEL = "GUEST_CHANNEL";

	public static final String FB_CHANNEL = "FB_CHANNEL";

	public static final String GG_CHANNEL = "GG_CHANNEL";

	/***************************** ZING ID **************************************************************/
	public static final String LOGIN_CHANNEL = "login_channel";
	public static final String EXCEPTION_LOGIN_CASE = "MTO_EXCEPTION_LOGIN_CASE";

	/********************     ZINGID USER *****************/
	public static final String IS_PROFILEGETTING = "FB_Profile_getting";

	/**************TRACKING **************************************/

	public static final String MTO_TRACKING_UID = "MTO_TRACKING_UID";

	/**
	 * MTO_TRACKING_UID and MTO_TRACKING_TYPE are separate keys, one for the tracked id and one for
	 * its social type.
	 */
	public static final String MTO_TRACKING_TYPE = "MTO_TRACKING_SOCIALTYPE";

	/**************ZING NAME**************************************/
	public static final String MTO_ZING_NAME = "MTO_ZING_NAME";

	/**************** NO CACHE*************************************/

	public static final String NO_CACHE = "MTO_NO_CACHE";

	/************************************************/

	public static final String FORCE_UPDATE_INFO = ".f89f932b29ef14855738129f69485583";

	public static final String FORCE_PROTECT_GUEST_ACCOUNT = ".2bc53241ea46deed40ea3d61878694fd";

	public static final String BYPASS = ".BYPASS.VNG.MTO";

	public static final String FILE_STORAGE =".338273";

	public static final String EXT_INFO =".EXT_INFO.VNG.MTO";

	public static final String appPackageName = "com.zing.zalo";

	public static final String AgeValidation = "mto_AgeValidation";

	public static final String AGE_VALIDATION = "MTO_AGE_VALIDATION";


	/**
	 * 1000*60*60*24 is computed in int arithmetic as 86,400,000 milliseconds, well within the int
	 * range, and then widened to long.
	 */
	public static final long A_DAY = 1000*60*60*24;

	public static final String VERSION = "181203";

	public static final String RELEASE_DATE = "181203";

	public static final String thewaytoget = "thewaytoget";
}
