/*
 * Fixed analytics event identifiers for the login screen; each constant holds a dotted code string
 * that eventName() returns, and the two response events add a fourth segment to a shared prefix.
 */
package vng.com.gtsdk.core.analytic;

public enum EventName {
    LOGIN_FORM_SHOWN("01.010.000"),
    CLICK_LANGUAGE_BTN("01.010.001"),
    CLICK_SUPPORT_BTN("01.010.002"),
    CLICK_GGID_LOGIN_BTN("01.010.003"),
    CLICK_ZING_LOGIN_BTN("01.010.004"),
    CLICK_FB_LOGIN_BTN("01.010.005"),
    CLICK_GOOGLE_LOGIN_BTN("01.010.006"),
    CLICK_APPLE_LOGIN_BTN("01.010.007"),
    CLICK_GUEST_LOGIN_BTN("01.010.008"),
    RECEIVE_SUCCESS_RESPONSE("01.011.000.01"),
    RECEIVE_FAILURE_RESPONSE("01.011.000.02");

    private String eventName;

    EventName(String name) {
        eventName = name;
    }

    public String eventName(){
        return eventName;
    }
}
