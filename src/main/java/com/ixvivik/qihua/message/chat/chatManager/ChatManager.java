/*
 * Gives chat screens an audio output switch, the proximity sensor and the logged-in user's record,
 * using the Activity's system services, the native bridge and the database passed in.
 */
package com.ixvivik.qihua.message.chat.chatManager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.text.TextUtils;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

public class ChatManager {
    private Activity mActivity;
    private QihuaJni mJni;
    private DBSevice mDb;

    private AudioManager mAudioManager = null;
    private SensorManager mSensorManager = null;
    private Sensor mProximiny = null;

    public ChatManager(Activity mActivity, QihuaJni mJni, DBSevice mDb) {
        this.mActivity = mActivity;
        this.mJni = mJni;
        this.mDb = mDb;
        init();
    }

    private void init() {
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
    }

    public SensorManager getSensorManager() {
        return mSensorManager;
    }

    /**
     * Cached after the first lookup; if the device has no proximity sensor the result stays null
     * and is looked up again on each call.
     */
    public Sensor getProximiny() {
        if (mProximiny == null) {
            mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        return mProximiny;
    }

    /**
     * true 扬声器，false 听筒
     *
     * @param mode 输出模式
     */
    public void changeOutputMode(boolean mode) {
        // Skipped if no audio service was obtained; earpiece mode turns the speaker off and uses
        // MODE_IN_CALL.
        if (mAudioManager != null) {
            if (mode) {
                mAudioManager.setSpeakerphoneOn(true);
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    public UserInfor getLoginUser() {
        // Null when the native layer gives no account name or no database was supplied.
        String name = mJni.GetUserAccount();
        if (!TextUtils.isEmpty(name) && mDb != null) {
            return mDb.getUserInfor(name);
        }

        return null;
    }

}
