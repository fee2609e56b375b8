/*
 * Gives no-op defaults for the social-login interface and two protected helpers that subclasses
 * chain for Zalo login. GetAccesToken trades an OAuth code for an access token and hands a
 * LoginInfoModel to the listener. requestZaloProfile needs a model that already carries an access
 * token, such as that result, and adds the avatar URL. Both calls are asynchronous, so results
 * arrive only through LoginSocialListener callbacks.
 */
package vn.com.quadeno.corebusinesslogic.social;

import android.app.Activity;
import android.widget.Toast;

import com.android.m6.dialog.LoadingDialog;
import com.android.m6.enums.ESocialType;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IAlgorithmFeaturesSocial;
import com.android.m6.guestlogin.listener.LoginSocialListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.zalo.social.LoginInfoModel;
import com.android.m6.guestlogin.model.zalo.social.SocialModel;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFeatures implements IAlgorithmFeaturesSocial{

    /**
     * Static and initially null, so one value is shared by every instance and subclass.
     */
    public static M6_ZaloTaskCompleted zalotaskcompleted = null;

    /**
     * Empty default: subclasses override only the interface methods they need, and calling this
     * one never invokes the listener.
     */
    @Override
    public void requestAPI(Activity activity, LoginInfoModel model, final SocialModel featuresModel, final SocialTaskCompleted listener) {}

    @Override
    public void forceLogin(final Activity mActivity, ESocialType collaLoginZione, final LoginSocialListener listener) {}

    /**
     * The caller's numeric user id is copied into the result as text, so 42 becomes "42".
     */
    protected void GetAccesToken(final Activity activity, final long _uID, String _OAuthCode, final LoginSocialListener listener) throws UnsupportedEncodingException {
        // Shown before the request and dismissed in both callbacks, so either outcome closes it.
        final LoadingDialog loading = new LoadingDialog(activity, false, false);
        loading.show();
        // App id and secret come from Constants for this activity, and the code is appended to the
        // query string as given.
        String url = "https://oauth.zaloapp.com/v3/access_token?app_id=" + Constants.ZALO_APP_ID(activity) + "&app_secret=" + Constants.APP_SECRET(activity) + "&code=" + _OAuthCode;
        M6_HTTPModel.doGet(url, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loading.dismiss();

                JSONObject jsondata = null;
                try {
                    // The body is decoded with the platform default charset, and a missing
                    // access_token key throws JSONException just as malformed JSON does.
                    jsondata = new JSONObject(new String(response));
                    String refreshToken = jsondata.getString("access_token");

                    LoginInfoModel loginInfo = new LoginInfoModel();
                    loginInfo.setUserID(String.valueOf(_uID));
                    loginInfo.setAccessToken(refreshToken);

                    listener.onSuccess(loginInfo);
                }catch (JSONException e) {
                    // jsondata is still null here when the body itself failed to parse.
                    System.out.println("Error in get access token: " + jsondata);
                    listener.onFailure("Failed to get access token.");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                loading.dismiss();
                // Only network failures show a toast; the JSON failure path above just notifies
                // the listener.
                Toast.makeText(activity, "Error Network. Please try it again!", Toast.LENGTH_LONG).show();
                listener.onFailure(String.valueOf("Network error! Failed to get access token."));
            }
        });
    }

    /**
     * Reads the avatar URL from picture.data.url in the profile response.
     */
    protected void requestZaloProfile(final Activity activity, final LoginInfoModel _logininfo, final LoginSocialListener loginSocialListener) {
        String url = "https://graph.zalo.me/v2.0/me?access_token="+_logininfo.getAccessToken()+"&fields=id,name,picture";
        M6_HTTPModel.doGet(url, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try
                {
                    JSONObject json = new JSONObject(new String(response));

                    JSONObject obj=json.getJSONObject("picture");
                    JSONObject data= obj.getJSONObject("data");
                    String url = data.getString("url");

                    // A new model copies id and token instead of changing the one passed in.
                    LoginInfoModel loginInfo = new LoginInfoModel();
                    loginInfo.setUserID(_logininfo.getUserID());
                    loginInfo.setAccessToken(_logininfo.getAccessToken());
                    loginInfo.setUrlAvatar(url);
                    loginSocialListener.onSuccess(loginInfo);

                }catch (JSONException e){
                    // A missing picture, data or url key still reports success, with the input
                    // model and no new avatar.
                    loginSocialListener.onSuccess(_logininfo);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // HTTP failures also report success with the input model, so callers cannot tell a
                // failed lookup from a profile without a picture.
                loginSocialListener.onSuccess(_logininfo);
            }
        });
    }
}
