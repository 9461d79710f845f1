/* Stand-in for the WebRTC Java side's WebRtcAudioRecord (the microphone half of the native call engine "webrtcdll",
   a device; not served by any registry): only the members this app calls. */
package org.webrtc.voiceengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class WebRtcAudioRecord {

    /** 能否录音：应用是否持有录音权限。 */
    public static boolean IsAudioEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
