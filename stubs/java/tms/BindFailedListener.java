// Stand-in for the Transsion TMS SDK's bind-failure listener (tms.BindFailedListener).
package tms;

public interface BindFailedListener {
    void onBindFailed();
}
