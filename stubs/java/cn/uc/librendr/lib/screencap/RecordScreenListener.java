// Stand-in for the screen-capture SDK's recording listener (cn.uc.librendr.lib.screencap.RecordScreenListener).
package cn.uc.librendr.lib.screencap;

public interface RecordScreenListener {
    void onProgressUpdate(long pts);

    void onError(String errorMsg);

    void onFinish(String outputFile);

    void onInit();
}
