// Stand-in for the screen-capture SDK's video quality setting (cn.uc.librendr.lib.screencap.VideoQuality).
package cn.uc.librendr.lib.screencap;

public enum VideoQuality {
    HIGHEST
}
