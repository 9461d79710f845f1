/* Stand-in for the WebRTC Java side's ViERenderer (the video-view factory of the native call engine "webrtcdll", a
   device; not served by any registry): only the members this app calls. */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

    /** 建一个给视频画面用的 SurfaceView。 */
    public static SurfaceView CreateRenderer(Context context) {
        return CreateRenderer(context, false);
    }

    /** useOpenGLES2 为 true 时原引擎用 GL 画面；这里都是普通 SurfaceView。 */
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        SurfaceView view = new SurfaceView(context);
        view.setKeepScreenOn(true);
        return view;
    }
}
