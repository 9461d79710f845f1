/* Stand-in for the WebRTC Java side's VideoCaptureAndroid (the camera half of the native call engine "webrtcdll", a
   device; not served by any registry): only the members this app calls. */
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {

    private static SurfaceHolder localPreview;

    /** 记下本地预览画面；摄像头采集开始时画到这里。 */
    public static synchronized void setLocalPreview(SurfaceHolder holder) {
        localPreview = holder;
    }
}
