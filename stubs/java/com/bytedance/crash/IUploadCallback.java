// Stand-in for the npth crash SDK's IUploadCallback: told whether an upload succeeded.
package com.bytedance.crash;

public interface IUploadCallback {
    void afterUpload(boolean success);
}
