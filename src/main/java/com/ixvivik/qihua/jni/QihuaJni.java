/*
 * Connects the app's Java side to two native libraries, which are loaded when the class loads, and
 * routes native events back to the UI. A single shared instance holds the context, the listener
 * slots and a map of generic callbacks, and a long list of native methods carries calls into the
 * native layer. InitJni has to run first. It sets the log paths and calls InitPorgram, and only if
 * that succeeds does it push the file directory, version, device details and volume before calling
 * Run. LoginToServer then opens a per-company database, hands over the user and server settings
 * and calls MakeLogin. Events given to HanderRecvMsg are queued on a Handler, and ReceiveMessage
 * sends each one by id to whichever listeners are set.
 */
package com.ixvivik.qihua.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.listener.InformationJniCallBack;
import com.ixvivik.qihua.listener.MeetStartLitener;
import com.ixvivik.qihua.listener.MeettConfLitener;
import com.ixvivik.qihua.listener.MessageCompanyLitener;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.listener.MyPhoneListJniListener;
import com.ixvivik.qihua.listener.VersionUpdateLitener;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.service.ServiceMessageListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.DeviceUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LogWriter;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PermissionUtils;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * libwebrtcdll.so ---> webrtc库
 * libqihuadll.so --->消息接口库
 * 
 * @see #SYSTEM_TPYE  系统类型
 * @see #VERSION 消息库版本号
 */
@SuppressLint("ShowToast")
public class QihuaJni {

    /**
     * Static initialisers run in the order they appear, so this instance is built before the
     * static block below loads the libraries. Its two Handler fields are created during
     * construction, so they bind to the Looper of the thread that first touches the class, and
     * that thread must have one.
     */
    private static QihuaJni qihuaJni = new QihuaJni();//jni单例

    /**
     * Public and static so any caller can read it. InitJni sets it to true before the native setup
     * and puts it back to false only when InitPorgram returns 0. releaseJniConnect leaves it set,
     * so calling InitJni again after a logout does nothing.
     */
    public static boolean m_bInitJni = false;//判断jni是否已经初始化

    /**
     * Passed as the second argument of SetVersion during InitJni.
     */
    public static final int OSTYPE = 2;
    /**
     * VERSION and SYSTEM_TPYE start out with the CoreApp values at class load.
     * configSystemTypeAndVersion can overwrite them, but InitJni reads them only once, so an
     * override matters only if it happens before that call.
     */
    public static String VERSION = CoreApp.VERSION;
    public static int SYSTEM_TPYE = CoreApp.SYSTEM_TYPE;

    /**
     * Assigned during InitJni from the context it is given, even when InitPorgram then fails.
     */
    private static LogWriter logWriter; // 日志写入引用

    /**
     * Set by InitJni on the shared instance. GetLocalIP, the incoming-call toast and the
     * login-state branch in ReceiveMessage read it, so calling them before InitJni leads to a
     * NullPointerException or to a null context.
     */
    public Context context;
    /**
     * Listener slots are assigned directly by callers. ReceiveMessage checks each one for null
     * before calling it, so events for an empty slot are silently dropped.
     */
    public CreatgroupListener creatgroupListener;
    public MeetStartLitener meetStartLitener;
    public MeettConfLitener meettConfLitener;
    public MessageListLitener messageListLitener;//消息列表监听
    public InformationJniCallBack informationJniCallBack;//资讯监听
    public MyPhoneListJniListener myPhoneListJniListener;
    public MessageCompanyLitener messageCompanyLitener;
    public ChatMessageListener chatMessageListener;
    public VersionUpdateLitener verUpdateLitener;

    /**
     * The only listener with a setter. It has the same effect as assigning the public field.
     */
    public void setChatMessageListener(ChatMessageListener chatMessageListener) {
        this.chatMessageListener = chatMessageListener;
    }

    /**
     * Set through setCallback. ReceiveMessage uses it to ask for the exit, device-auth, kick-out
     * and system dialogs and to switch to the call screen for an incoming call.
     */
    private QihuaJniCallBcak qihuaJniCallBcak;


    static {
        // webrtcdll is loaded before qihuadll. A load failure is only logged, so the class still
        // loads, and the UnsatisfiedLinkError shows up later, on the first native call.
        try {
            MLog.i("jnimessage","========静态加载so底层文件==========");
            System.loadLibrary("webrtcdll");
            System.loadLibrary("qihuadll");
        } catch (UnsatisfiedLinkError e) {
            Log.d("123", "加载so异常 : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fixed at 10. There is no setter, so getPageSize always returns this value.
     */
    private int pageSize = 10;

    public int getPageSize() {
        return pageSize;
    }


    /**
     * 设置不同类型
     *
     * @param SYSTEM_TPYE  系统类型
     * @param VERSION
     */
    public void configSystemTypeAndVersion(int SYSTEM_TPYE, String VERSION) {
        // Writes static fields, so the change is seen by every caller. InitJni passes SYSTEM_TPYE
        // to SetSystemType and VERSION to SetVersion, so this must be called before InitJni for
        // the values to reach the native layer.
        QihuaJni.SYSTEM_TPYE = SYSTEM_TPYE;
        QihuaJni.VERSION = VERSION;
    }

    // 登录状态
    public int loginStateFinsh = 0;
    /**
     * 初始化jni
     *
     * @param context 设置 全局上下文
     */
    @SuppressLint("DefaultLocale")
    public static int InitJni(Context context) {

        // Runs at most once while the flag is set. The method returns 1 both after a full setup
        // and when setup had already happened, and 0 only when InitPorgram returns 0. The results
        // of InitVolume and Run do not change the return value.
        if (!m_bInitJni) {
            MLog.i("jnimessage", "==============初始化Jni================");
            // The context is stored before any native call, so the helpers that depend on it work
            // once this method has run.
            qihuaJni.context = context;
            logWriter = LogWriter.getInstance(context);

            // The flag is set before the native setup runs and is cleared again if InitPorgram
            // returns 0, so a later call retries.
            m_bInitJni = true;
            MLog.i("aaa", "sip path " + DebugUtils.SIP_LOG_PATH + "\n http path " + DebugUtils.HTTP_LOG_PATH);
            // SetLogFile is the first native call, so the SIP and HTTP log destinations are
            // already set when InitPorgram runs.
            qihuaJni.SetLogFile(DebugUtils.SIP_LOG_PATH, DebugUtils.HTTP_LOG_PATH);

            // SetSystemType runs right after InitPorgram whatever InitPorgram returns, so it is
            // also called on the failure path before the flag is reset.
            int nRet = qihuaJni.InitPorgram(context);
            qihuaJni.SetSystemType(SYSTEM_TPYE);
            if (nRet == 0) {
                m_bInitJni = false;
                return 0;
            }

            // The directory returned by Utility.CreatSdcard becomes the native layer's file
            // directory.
            String USER = Utility.CreatSdcard();
            qihuaJni.SetFileDir(USER);

            qihuaJni.SetVersion(VERSION, OSTYPE);

            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;

            String manufacturer = Build.MANUFACTURER;
            // The arguments go in this order: manufacturer, model, then the OS release string.
            qihuaJni.SetMobileInfo(manufacturer, model, version);

            // The device id is pushed only when READ_PHONE_STATE is granted.
            if (PermissionUtils.hasPermission(CoreApp.INSTANCE, "android.permission.READ_PHONE_STATE")) {
                String deviceId = DeviceUtil.getUniqueId(CoreApp.INSTANCE);
                qihuaJni.SetDeviceID(deviceId);
            }

            String manu = Build.BRAND;
            // -1 means no volume has been stored yet. On first run a default is chosen from
            // Build.BRAND and saved, so later launches take the else branch. For example, a stored
            // value of 5 leads straight to InitVolume(5).
            int volume = PreferenceHelper.getInt("VOICE_VOLUME", -1);//获取 音量
            if (volume == -1) {//没有获取到 设置 默认值
                // The brand match is a case-insensitive substring test. One brand string gives a
                // default of 5, two others give 0, and any other brand, including a null brand,
                // gives 3.
                if (manu != null && manu.toLowerCase().contains("samsung")) {
                    nRet = qihuaJni.InitVolume(5);
                    PreferenceHelper.putInt("VOICE_VOLUME", 5);
                } else if (manu != null && (manu.toLowerCase().contains("xiaomi") || manu.toLowerCase().contains("htc"))) {
                    nRet = qihuaJni.InitVolume(0);
                    PreferenceHelper.putInt("VOICE_VOLUME", 0);
                } else {
                    nRet = qihuaJni.InitVolume(3);
                    PreferenceHelper.putInt("VOICE_VOLUME", 3);
                }
            } else {
                nRet = qihuaJni.InitVolume(volume);
            }
            // Run is called last, after every setting above has been pushed to the native layer.
            nRet = qihuaJni.Run();
        }
        return 1;
    }

    /**
     * 获取jni 实例
     * @param context 全局上下文
     **/
    public static QihuaJni getInstance(Context context) {
        // Always returns the instance created at class load, whatever is passed in, which is why
        // LoginToServer can call getInstance(null).
        return qihuaJni;
    }

    /**
     * Keys are the callback's hashCode as a string. Adding the same object twice keeps one entry,
     * and two different callbacks with equal hash codes overwrite each other. addCallback,
     * removeCallBack and the copy in ReceiveMessage all synchronise on this map.
     */
    public HashMap<String, CommonCallBack> callbackMap = new HashMap<String, CommonCallBack>();


    /**
     * 设置 回调
     **/
    public void setCallback(QihuaJniCallBcak qihuaJniCallBcak) {
        // Writes through the static instance rather than this. Because only one instance exists,
        // both refer to the same object.
        qihuaJni.qihuaJniCallBcak = qihuaJniCallBcak;
    }

    //获取当前的 ip 地址
    public String GetLocalIP(int iptype) {
        // Picks the address source from the type of the active network. Mobile data uses the first
        // non-loopback IPv4 address found on any interface, Wi-Fi uses the WifiManager address,
        // and Ethernet uses getLocalIp. No connection, any other network type, or a mobile scan
        // that finds nothing all give "".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String IP = "";
        if (info == null || !info.isConnected()) {
            return "";
        }
        // The mobile branch scans every interface, not only the cellular one, and returns the
        // first IPv4 address that is not loopback, in the order NetworkInterface lists them.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()
                                && inetAddress instanceof Inet4Address) {
                            IP = inetAddress.getHostAddress();
                            MLog.i("mobile ip =====", "address : " + IP);
                            return IP;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo reports the IPv4 address as an int with the first octet in the lowest byte,
            // which intIP2StringIP unpacks.
            IP = intIP2StringIP(wifiInfo.getIpAddress());//得到IPV4地址
            MLog.i("wifi ip =====", "address : " + IP);
            return IP;
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return getLocalIp();
        }

        return "";

    }


    private static String getLocalIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所有的网络接口
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();

                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        ipaddress = ip.getHostAddress();
                        MLog.i("有线网 ip =====", "ip address : " + ipaddress);
                        return ipaddress;
                    }

                }

            }
        } catch (SocketException e) {


        }
        return "0.0.0.0";
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * 指定登录公司，为了可以兼容多公司登录
     *
     * @param DBName  数据库名字
     * @param CompID  公司id
     */
    public int UseCompany(String DBName, int CompID) {
        // Stores the company id for this DBName and then opens that company's database. It returns
        // 1 whatever UseDatabase returns.
        MLog.i("time", "=login UseCompany==mobile=" + DBName + " compid=" + CompID);
        // Saved per DBName so that LoginToServer can fall back to it when the native GetCompID
        // returns 0.
        SharedPreferencesUtil.putCompanyId(CoreApp.INSTANCE, DBName, CompID);
        UseDatabase(DBName, CompID);
        return 1;
    }


    /**
     * 设置当前数据库，同时进行数据库升级
     *
     * @param dbName  数据库名字
     * @param compId
     */

    public int UseDatabase(String dbName, int compId) {
        // Builds the file name from the account and the company. For example, dbName "alice" with
        // compId 42 becomes "alice-42", and getDbPath turns that into "Debugalice-42.db" or
        // "releasealice-42.db". A compId of 0 adds no suffix. The method returns the result of
        // SetDatabase.
        String pathDB;
        String database;
        if (compId != 0) {
            database = dbName + "-" + compId;
        } else {
            database = dbName;
        }
        pathDB = getDbPath(database);
        MLog.i("aaa", "dbpath : " + pathDB);
        // Only when the configured server address contains this fixed address is the database file
        // copied out before it is opened.
        if (Constent.getIp().contains("203.0.113.10")) {
            copyDb(pathDB);
        }
        DebugUtils.writeLog("useDataBase " + pathDB);
        Log.i("time", "=login 执行SetDatabase=");
        return SetDatabase(pathDB);
    }


    /**
     * 拷贝数据库
     *
     * @param pathDB
     */
    private void copyDb(String pathDB) {
        // Copies the file to test.db at the root of external storage. A missing source only logs,
        // and a FileNotFoundException from the copy is caught and printed.
        try {
            File file = new File(pathDB);
            if (file.exists()) {
                FileHelper.copyFile(pathDB, Environment.getExternalStorageDirectory() + "/test.db");
            } else {
                MLog.i("tag", "copy fail");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 图片压缩，可用于控制上传图片尺寸
     *
     * @param srcName 原图路径
     * @param toName
     */

    public String ChangePictureSize(String srcName, String toName, int maxX, int maxY, int quality) throws IOException {
        /**
         * 设置首选项
         */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ChangePictureSize first reads only the image bounds and asks the native layer for the
        // target size. If that size equals the source size, it returns srcName untouched.
        // Otherwise it decodes with a sample size, rotates the image to match its EXIF
        // orientation, and writes a JPEG at a fixed quality of 50 under the app data directory,
        // falling back to srcName if decoding or writing fails.
        opts.inDither = false;                     //Disable Dithering mode
        opts.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        opts.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        // A 32 KB scratch buffer that BitmapFactory uses while decoding.
        opts.inTempStorage = new byte[32 * 1024];
        // 设置为true，只解析图片的边沿信息（宽和高），而不解析图片的内容
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and only fills in outWidth and
        // outHeight on opts.
        Bitmap bitmap = null;
        //获取图片尺寸
        bitmap = BitmapFactory.decodeFile(srcName, opts);
        // 原图高度
        int srcHeight = opts.outHeight;
        // 原图宽度
        int srcWidth = opts.outWidth;
        // 计算出来的宽度
        int x = qihuaJni.CalculatePictureX(srcWidth, srcHeight, maxX);
        // 计算出来的高度
        int y = qihuaJni.CalculatePictureY(srcWidth, srcHeight, maxY);
        // The native calculators receive the source size and the maximum for each side. Getting
        // the source size back unchanged means no resizing is needed.
        if (x == srcWidth && y == srcHeight) {
            //不需要压缩直接使用
            return srcName;
        }

        String newPath = "";
        String cacheDir = CoreApp.getAppDataDir();

        newPath = cacheDir + toName;
        //确认文件是否存在
        File file = new File(cacheDir, toName);
        // The output file is created ahead of time under the app data directory. It is not deleted
        // if a later step falls back to srcName.
        if (!file.exists()) {
            //不存在创建new file
            file.createNewFile();
        }
        // The same opts object is reused, so the bounds read above feed the sample-size
        // calculation before inJustDecodeBounds is switched off for the real decode.
        int outSampleSize = caculateInSampleSize(opts, x, y);
        opts.inSampleSize = outSampleSize; // 设置缩放比例
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(srcName, opts);
        // setRotateAngle passes a null bitmap straight through, so the check below catches a
        // failed decode even after the rotation step.
        bitmap = setRotateAngle(readPictureDegree(srcName), bitmap);
        if (bitmap == null) {
            return srcName;
        }
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(newPath);
                // JPEG quality is fixed at 50 here. The quality argument of the method is not
                // passed down.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return srcName;
            } catch (IOException e) {
                e.printStackTrace();
                return srcName;
            } finally {
                // The stream may already be closed in the try block. Calling close again on a
                // FileOutputStream has no effect.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            // Exceptions other than the two caught above propagate to the caller unchanged.
            throw e;
        }
        return newPath;
    }


    /**
     * 旋转图片
     *
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public Bitmap setRotateAngle(int angle, Bitmap bitmap) {
        // Rotates with a Matrix, and createBitmap works out the new bounds, so a 90-degree turn
        // swaps the sides: 4000x3000 becomes 3000x4000. Filtering is on to smooth the resampled
        // pixels. A null bitmap is returned as it is.
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(angle);
            Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            bitmap = bmp2;
        }
        return bitmap;
    }

    /**
     * 计算实际的缩放大小
     *
     * @param options
     * @param reqWidth     所需宽度
     * @param reqHeight    所需高度
     * @return caculateInSampleSize
     */
    public int caculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A request of 0 for either side returns 1, which avoids dividing by zero. Otherwise each
        // ratio is rounded and the smaller one wins. For example, 4000x3000 with a request of
        // 1000x1000 gives widthRatio 4 and heightRatio 3, so the result is 3.
        int inSampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0)
            return inSampleSize;
        // Taking the smaller ratio keeps the decoded image at least as large as the request along
        // one side.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public int readPictureDegree(String path) {
        // Only the three plain rotation tags map to an angle. A missing tag, flipped or transposed
        // orientations, and an IOException all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转角度，有的图片本身带有旋转信息的。有时候明明图片是正的，可是一显示却是歪的。这是时候就要检查一下图片的属性了。
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 拍照回来的图片，进行质量压缩
     *
     * @param srcName 原图路径
     * @param toName
     * @param quality
     */
    public String ChangePictureQuality(String srcName, String toName, int quality) throws IOException {
        // The output path is Constent.ImagePath plus the source file's name. If that file already
        // exists it is returned as it is, so two sources with the same file name share one output.
        // The toName and quality arguments do not affect where the output goes or how it is
        // compressed.
        MLog.i("jnimess", "====ChangePictureQuality==srcName : " + srcName + " ==toName==: " + toName + "==picType==: " + quality);
        File file = new File(srcName);
        String cacheDir = Constent.ImagePath + file.getName();
        File file2 = new File(cacheDir);
        if (file2 != null && file2.exists()) {
            return cacheDir;
        } else {
            // The source is copied first, so that the downscaled decode and the EXIF orientation
            // read both work on the copy.
            FileHelper.copyFile(file.getPath(), cacheDir);

            Bitmap bitmap = null;
            // 获取缩小后的图片
            bitmap = getSmallBitmap(cacheDir);
            // Rotation is applied only for a non-zero angle, which avoids building an extra bitmap
            // for upright photos.
            int degree = readPictureDegree(cacheDir);
            if (degree != 0) {
                // 旋转图片
                bitmap = setRotateAngle(degree, bitmap);
            }
            FileOutputStream fileOutputStream = null;

            File localFile = new File(cacheDir);
            try {
                // After a successful copy the file exists and is deleted, then rewritten in place.
                // The mkdirs branch covers the case where the copy did not produce a file.
                if (!localFile.exists()) {
                    //容错处理，当前文件夹不存在则新建文件夹
                    localFile.getParentFile().mkdirs();
                } else {
                    localFile.delete();
                }
                fileOutputStream = new FileOutputStream(localFile);
                // If the decode returned null, this line throws a NullPointerException. The catch
                // below handles it, like any write error, and falls back to the source path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The partial output is removed so that the cache check at the top does not return
                // a broken file on the next call.
                localFile.delete();
                return srcName;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return localFile.getPath();
        }
    }


    /**
     * Decodes the image into a 480x800 box (width x height). It first reads the bounds, then
     * decodes for real with the computed sample size.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // 高度和宽度为标准= 800 * 480
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Same rounding rule as caculateInSampleSize, but with int sizes and no guard against zero.
     * For example, a 3000 wide by 4000 high image against 480x800 gives widthRatio round(6.25)=6
     * and heightRatio 5, so the result is 5. BitmapFactory itself rounds non-power-of-two sample
     * sizes down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Reports the static flag, which InitJni sets and resets.
     */
    public static boolean isJniInit() {
        return m_bInitJni;
    }

    //获取数据库路径
    public static String getDbPath(String dbName) {
        // The build-type prefix means debug and release builds open files with different names for
        // the same account.
        if (CoreApp.ISDEBUG) {
            dbName = "Debug" + dbName;
        } else {
            dbName = "release" + dbName;
        }
        dbName += ".db";
        return CoreApp.CreateDatabase(dbName);
    }



    /**
     * 登录
     * @param DBName   数据库名字
     **/
    public int LoginToServer(String DBName, String password) {
        //取上次保存的companyid
        int companyId;
        // The company id known to the native layer comes first. When it is 0, the id stored for
        // this DBName by UseCompany is used instead.
        if (qihuaJni != null && qihuaJni.GetCompID() != 0) {
            companyId = qihuaJni.GetCompID();
        } else {
            companyId = SharedPreferencesUtil.getCompanyId(CoreApp.INSTANCE, DBName);
        }
        MLog.i("time", "=login 获取企业id=" + companyId);
        //使用数据库
        MLog.i("time", "=login 执行UseDatabase=");
        // The database is opened before the company id is set, and SetUseCompID is skipped for an
        // id of 0.
        UseDatabase(DBName, companyId);
        if (companyId != 0) {
            Log.i("time", "=login 执行SetUseCompID=" + companyId);
            SetUseCompID(companyId);
        }

        //支持多企业登录
        MLog.i("time", "=login 执行SupportCompanyTooMuch=");
        // Called on every login, before the account and password are handed to the native layer.
        SupportCompanyTooMuch();

        //设置用户账号和密码
        MLog.i("time", "=login 执行SetUserInfo=");
        // DBName is also used as the login account for SetUserInfo.
        int nRet = SetUserInfo(DBName, password);
        int port = Constent.getPort();

        // When the configured address contains this fixed address, the port from Constent is
        // replaced by 9080.
        if (Constent.getIp().contains("203.0.113.10")) {
            port = 9080;
        }

        //设置服务器ip，端口
        MLog.i("time", "=login 执行SetServerInfo=");
        nRet = QihuaJni.getInstance(null).SetServerInfo(Constent.getIp(), port);
        MLog.i("time", "=login 执行登录MakeLogin=");
        // MakeLogin starts the connection, and the method returns 1 whatever the native calls
        // return. The login result arrives later as events, for example id 200002 with status 14,
        // 18 or 19 in ReceiveMessage.
        nRet = MakeLogin();//调用login函数即会连接到服务器上去
        return 1;
    }

    /**
     * Receives every event before ReceiveMessage does, on the same Handler thread.
     */
    private ServiceMessageListener serviceMessageListener = new ServiceMessageListener();

    /**
     * 消息处理
     */
    final Handler handler = new Handler() {
        // msg.obj is cast to QihuaArg without a check. HanderRecvMsg is the only method shown that
        // posts here, and it always sets obj that way.
        public void handleMessage(Message msg) {
            int methodid = msg.what;
            int status = msg.arg1;
            int dialogid = msg.arg2;
            QihuaArg data = (QihuaArg) msg.obj;
            String arg1 = data.m_Arg1;
            String arg2 = data.m_Arg2;
            String arg3 = data.m_Arg3;
            // The service listener runs first, then the UI dispatch, for every event.
            serviceMessageListener.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
            ReceiveMessage(methodid, status, dialogid, arg1, arg2, arg3);
        }
    };

    /**
     * ReceiveMessage uses this Handler only to post Runnables. Both Handlers are created in the
     * constructor, so they share one Looper and their work runs on the same thread.
     */
    public Handler mhHandler = new Handler() {
        public void handleMessage(Message msg) {
            int methodid = msg.what;
        }
    };

    /**
     * Can be called from any thread. The three strings are packed into a QihuaArg because a
     * Message carries only two ints plus an object, and the real dispatch happens later, when
     * handler processes the message.
     */
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        QihuaArg data = new QihuaArg();
        data.m_Arg1 = arg1;
        data.m_Arg2 = arg2;
        data.m_Arg3 = arg3;
        Message msg = new Message();
        msg.what = methodid;
        msg.arg1 = status;
        msg.arg2 = dialogid;
        msg.obj = data;
        handler.sendMessage(msg);

    }

    /**
     * 消息回调转发
     **/
    public void ReceiveMessage(final int methodid, final int status, final int dialogid, final String arg1, final String arg2, final String arg3) {
        // CommonCallBack listeners are never called from this thread. A new thread walks a copy of
        // the map and posts each call back to mhHandler, so they run after this method has returned
        // and after the synchronous listeners below.
        if(callbackMap.size()>0){
            final HashMap<String, CommonCallBack> callbacks;
            // The map is copied under its lock, so a callback added or removed while the worker
            // thread iterates does not cause a ConcurrentModificationException.
            synchronized (callbackMap) {
                callbacks = new HashMap<String, CommonCallBack>(callbackMap);
            }
            new Thread(){
                public void run() {
                    try {
                        for (Map.Entry<String, CommonCallBack> entry : callbacks.entrySet()) {
                            final CommonCallBack tempCallback =  entry.getValue();
                            if(tempCallback!=null){
                                mhHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tempCallback.HanderRecvMsg(methodid,status,dialogid,arg1,arg2,arg3);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            }.start();

        }


        // Progress is forwarded only at multiples of 10. Status 37 is dropped and 40 is passed on.
        // The early return keeps these events away from every check below.
        if (methodid == 100206) {
            if (chatMessageListener != null && status % 10 == 0) {
                chatMessageListener.sendMessageFileProgress(dialogid, status);
            }
            return;
        }

        // Same filtering as above for the receiving-progress event, which goes to
        // getMessageFileProgress.
        if (methodid == 100207) {
            if (chatMessageListener != null && status % 10 == 0) {
                chatMessageListener.getMessageFileProgress(dialogid, status);
            }
            return;
        }

        // This check is separate from the if-else chain below. Event 100007 triggers
        // showSystemDialog on mhHandler's thread and is also logged in the last block of the
        // method.
        if (methodid == 100007) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                          if(qihuaJniCallBcak!=null){
                              qihuaJniCallBcak.showSystemDialog();
                          }
                        }
                    });
                }
            }).start();
        }

        // 以下事件互斥，按事件id依次分发
        if (methodid == 100203) {
            // A new-message event notifies up to three listeners in this order: the chat view,
            // then the message list, then the information listener.
            if (chatMessageListener != null) {
                chatMessageListener.addMessage(dialogid);
            }
            if (messageListLitener != null) {
                messageListLitener.DataRefrush();
            }
            if (informationJniCallBack != null) {
                informationJniCallBack.RequstMessage();
            }
        } else if (methodid == 100202 || methodid == 100201) {
            if (chatMessageListener != null) {
                chatMessageListener.sendMessageStateListener(dialogid, 1);
            }
        } else if (methodid == 100208 || methodid == 100209) {
            if (chatMessageListener != null) {
                chatMessageListener.sendMessageStateListener(dialogid, 0);
            }
        } else if (methodid == 100101) {//来电
            // The call decision is posted, so it runs after this method has returned. A call that
            // belongs to the current conference is answered automatically. Otherwise a missing
            // recording permission leads to a toast and RejectAnswer with reason 0, and in the
            // remaining case the conference info is requested and the callback switches to the
            // call screen.
            mhHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both native checks count as true only when they return 1. The "" +
                    // concatenation turns a null arg1 into the string "null" instead of passing
                    // null.
                    if (IsConfCall("" + arg1) == 1 && IsMyConf("" + GetCurConfID()) == 1) {
                        MakeAnswer(1, dialogid, 0, 0);
                    } else {

                        if (!WebRtcAudioRecord.IsAudioEnabled(CoreApp.INSTANCE)) {
                            ConUtil.showToast(context, "无法接听网络电话，请确认录音权限是否已经打开");
                            RejectAnswer(dialogid, 0);
                            return;
                        }

                        GetConfInfo("" + arg1);

                        if (qihuaJniCallBcak != null) {
                            qihuaJniCallBcak.switchTonghuaActivity(arg1, arg2, dialogid);
                        }
                    }
                }
            });
        } else if (methodid == 100413) {
            mhHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (methodid == 200208) {
            // Runs on a fresh thread, so both group listeners are called off the Handler thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (informationJniCallBack != null) {
                        informationJniCallBack.RequsetTeam();
                    }
                    if (myPhoneListJniListener != null) {
                        myPhoneListJniListener.RequseNewTeam();
                    }
                }
            }).start();
        } else if (methodid == 100006) {
            if (verUpdateLitener != null) {
                verUpdateLitener.CallBackMessage(methodid, status, dialogid, arg1, arg2, arg3);
            }
        } else if (methodid == 200202) {
            if (creatgroupListener != null) {
                creatgroupListener.statuas(status, arg1);
            }
        } else if (methodid == 100004) {
            if (messageCompanyLitener != null) {
                messageCompanyLitener.CallBackMessage(methodid, status, dialogid, arg1, arg2, arg3);
            }
        } else if (methodid == 100401 || methodid == 200306 || methodid == 100402 || methodid == 100404
                || methodid == 100412 || methodid == 100405) {
            if (meetStartLitener != null) {
                // methodid is passed twice, filling both of the first two parameters.
                meetStartLitener.MeetStartMessage(methodid, methodid, status, dialogid, arg1, arg2, arg3);
            }
        } else if (methodid == 100409) {
            if (meettConfLitener != null) {
                meettConfLitener.MeettConf(methodid, status, dialogid, arg1, arg2, arg3);
            }
        } else if (methodid == 10078) {
            // Id 10078 goes to the same meeting listener call as the group above.
            if (meetStartLitener != null) {
                meetStartLitener.MeetStartMessage(methodid, methodid, status, dialogid, arg1, arg2, arg3);
            }
        } else if (methodid == 100306 || methodid == 200206 || methodid == 200205 || methodid == 100307) {
            if (chatMessageListener != null) {
                chatMessageListener.sendAddTeam(methodid, status, dialogid, arg1, arg2, arg3);
            }
        } else if (methodid == 100005) {
            // Exit dialogs go through the thread pool and are then posted back to mhHandler. Id
            // 100005 asks for mode 1, 100010 for mode 0, and login status 14 for mode 3.
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (qihuaJniCallBcak != null) {
                                qihuaJniCallBcak.showExitDialog(1);
                            }
                        }
                    });
                }
            });
        } else if (methodid == 100010) {
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (qihuaJniCallBcak != null) {
                                qihuaJniCallBcak.showExitDialog(0);
                            }
                        }
                    });
                }
            });
        } else if (methodid == 200002 && status == 14) {
            MLog.w("ceshi", "JniMessage._EVENT_RES_LOGIN fuwudaoqi");
            // Mode 3 is requested only if a login state is saved and both a user name and the
            // password stored for the current company id are non-empty. Otherwise the event is
            // ignored.
            boolean loginState = SharedPreferencesUtil.getLoginState(qihuaJni.context);
            String userName = SharedPreferencesUtil.getUserName(qihuaJni.context);
            int companyID = qihuaJni.GetCompID();
            String password = SharedPreferencesUtil.getPassWord(qihuaJni.context, companyID);
            boolean logmsg = loginState && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
            if (logmsg) {
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (qihuaJniCallBcak != null) {
                                    qihuaJniCallBcak.showExitDialog(3);
                                }
                            }
                        });
                    }
                });
            }
        } else if (methodid == 200002 && status == 18) {
            // Device-auth dialogs are called directly on the Handler thread. Login status 18 maps
            // to 0, status 19 to 1, and event 100027 to 2.
            if (qihuaJniCallBcak != null) {
                qihuaJniCallBcak.showDeviceAuthExitDialog(0);
            }
        } else if (methodid == 200002 && status == 19) {
            if (qihuaJniCallBcak != null) {
                qihuaJniCallBcak.showDeviceAuthExitDialog(1);
            }
        } else if (methodid == 100027) {
            if (qihuaJniCallBcak != null) {
                qihuaJniCallBcak.showDeviceAuthExitDialog(2);
            }
        } else if (methodid == 100028) {//其他设备登录通知
            if (qihuaJniCallBcak != null) {
                // Passes the two event strings through as they are.
                qihuaJniCallBcak.showKickOutDialog(arg1, arg2);
            }
        }

        // Checked after the chain, whatever branch ran. Id 100007 is only logged, and id 100015
        // passes arg3 to MediaSetup, the same path that OpenVideo(String) uses.
        if (methodid == 100007) {
            MLog.d("test", "JniMessage._EVENT_REPORT_REMOVEMYSELF");
        } else if (methodid == 100015) {
            MediaSetup(arg3);
        }

    }

    /**
     * 释放jni连接
     **/
    public void releaseJniConnect() {
        // Logs out in the native layer and resets the login state. The JNI init flag stays set.
        MLog.i("yxtapp","退出登录");
        qihuaJni.MakeLogout();
        qihuaJni.loginStateFinsh=0;
    }
    /**
     * Calls hashCode on the callback, so a null callback throws. Re-adding an object replaces its
     * own entry.
     */
    public void addCallback(CommonCallBack callback){
          synchronized (callbackMap) {
              callbackMap.put(callback.hashCode()+"", callback);
          }
    }
    /**
     * Removes by the same hashCode key that addCallback used, so any callback whose hash code
     * matches is removed.
     */
    public void removeCallBack(CommonCallBack callback){
        synchronized (callbackMap) {
            callbackMap.remove(callback.hashCode()+"");
        }
    }

    /**
     * 将录音视频文件放入到此方法之中
     * @param path
     */
    public void OpenVideo(String path) {
        // Unlike the native OpenVideo(int, Object) overload, this one only passes the path to
        // MediaSetup.
        MediaSetup(path);
    }

    /**
     * 向数据库发送操作
     * @param sql
     */
    public long DBExecSql(String sql) {
        // Returns the native long result of the statement. DBGetRecordCount, DBGetIntValue,
        // DBGetStrValue and DBRelease take a long of the same type.
        return JNIDBExecSql(sql);
    }

    /**
     * 获取图片尺寸，格式为 宽x高，读取失败返回空串
     * @param path
     * @return
     * @throws IOException
     */
    public String GetPictrueSize(String path) throws IOException {
        /**
         * 设置首选项
         */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置为true，只解析图片的边沿信息（宽和高），而不解析图片的内容
        opts.inJustDecodeBounds = true;
        // Reads only the bounds. The result is width, then "x", then height, for example
        // "1080x1920". It returns "" only when either reported dimension is 0.
        Bitmap bitmap = null;
        //获取图片尺寸
        bitmap = BitmapFactory.decodeFile(path, opts);
        // 原图宽度
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        if (srcHeight == 0 || srcWidth == 0) {
            return "";
        } else {
            return String.valueOf(srcWidth) + "x" + String.valueOf(srcHeight);
        }
    }

    /**
     * 发送消息文件
     *
     * @param Account   用户账号
     * @param file_path 文件本地路径
     * @param file_type 文件类型，6 为图片时以图片尺寸作为字体文本
     * @param fileName  字体文本
     * @param size      文件尺寸
     * @param rd        文件分辨率
     * @param duration  文件时长
     * @return
     */
    public int SendMsgFile(String Account, String file_path, int file_type, String fileName, int size, int rd, int duration) {

        // For file type 6 the text sent is the image size, such as "1080x1920". If the size string
        // is empty or reading throws an IOException, fileName is used instead. All other types
        // send fileName unchanged.
        if (file_type == 6) {
            String font = "";
            try {
                font = GetPictrueSize(file_path);
                if (font == "") {
                    font = fileName;
                }
            } catch (IOException e) {
                font = fileName;
            }
            MLog.i("aaa", "==font=" + font);
            return JNISendMsgFile(Account, file_path, file_type, font, size, rd, duration);
        } else {
            return JNISendMsgFile(Account, file_path, file_type, fileName, size, rd, duration);
        }

    }

    /**
     * The native entry points start here. Each one is implemented in the libraries loaded by the
     * static block.
     */
    public native String AccountToUserID(String account);

    public native int AddBlackDevice(String deviceId);

    public native int AddCar(String carNumber, int carType, int seatCount, String carModel, String carColor, int carState, String remark);

    public native int AddCarLimit(int carId, String limitInfo);

    public native int AddCollection(int type, String title, String content, String fileName, int fileSize, String sender,
            String sendTime, String extra, int sourceId, int sourceType);

    public native int AddCommonGroupUsers(int groupId, String userIds, String userNames);

    public native int AddCommonUse(String itemId);

    public native int AddDriver(int userId);

    public native int AddMessageTop(String account, int isGroup, int top);

    public native int AddPictrueFile(int sendId, String fileName);

    public native int AddRecordFile(int sendId, String fileName);

    /**
     * 同意和拒绝视频通话
     * @param CallID
     * @param status
     * @param surfaceViews
     */
    public native int AnswerOpenVideo(int CallID, int status, Object surfaceViews);

    /**
     * 接听音视频
     *
     * @param CallID
     * @param Dialogid
     * @param mediaStatus
     */
    public native void AnswerVideoConf(int CallID, int Dialogid, Object mediaStatus);

    public native int AppendConfNoticeUser(int meetId, String userIds);

    public native int ApproveConfLeave(int meetId, int approve, String opinion);

    public native int ApproveFlow(int flowId, int approve, String opinion);

    public native int ApproveFlow2(int flowId, int approve, String opinion, String params);

    public native int ApproveMsgNews(int newsId, int approve, String opinion);

    public native int ApproveRoomOrder(int orderId, int approve, String opinion);

    public native int AuthServiceCreate(int CallID);

    public native String Base64Decode(String strBase64);

    /**
     * ChangePictureSize calls this with the source size and maxX and compares the result with the
     * source width to decide whether to resize.
     */
    public native int CalculatePictureX(int width, int height, int maxX);

    /**
     * The height counterpart of CalculatePictureX, compared with the source height in
     * ChangePictureSize.
     */
    public native int CalculatePictureY(int width, int height, int maxY);

    public native int CancelCall(int callId);

    public native void CancelFile(int FuFileID);

    public native int ChangeEmail(String FsEmail);

    public native int ChangeLoginMobile(String FsMobile);

    public native int ChangeMobile(String FuCompID, String FsMobile, String FsValuCode);

    public native int ChangePassword(String FsPassword);

    public native int ChangePhoneExt(String phoneExt);

    public native int ChangeSignSetting(int meetId, String signStart, String signEnd, String address, String latitude,
            String longitude, String range, String remark);

    public native int CheckPasswordFormat(String FsPassword, int FuStrong, int FuWeak);

    /**
     * 检查版本
     */
    public native int CheckVersion();

    public native int ClearUnReadCall();

    public native int CloseConf();

    public native int CloseConfVideo();

    /**
     * 停止视频通话
     * @param CallID
     */
    public native int CloseVideo(int CallID);

    public native void ConfHangUp(String FsConfNo);

    public native int ConfToMobile(String mobile);

    public native int CountItem(String FeType);

    public native int CreateCommonGroup(String FsName, String FsUserIDs);

    //发起会议
    public native int CreateConf(String FsName, String FsUserIDs);

    public native int CreateConfNoticeSummary(int meetId, String subject, String content, String startTime, String endTime,
            String address, String userIds, int type, int remind);

    public native int CreateDialogID();

    public native String CreateFileUrl(String fileName);

    public native int CreateFlow(int flowType, String title, String content, String approvers, int urgent, int draft);

    public native String CreateFlow2Content(int flowId, int step, String name, String value, String extra);

    public native int CreateGroup(String FsName, String FsNotice, String FsUserIDs, int FuType, int FuIsContact);

    public native String CreateGroupAccount(int FuType);

    public native int CreateGroupChat(String name, String notice, String userIds, int type, int isContact);

    public native int CreateInfoCollect(int collectId, String title, String content, String endTime, String userIds, int type);

    public native int CreateModifySchema(int scheduleId, String title, String content);

    public native int CreateMsgBoard(String title, String content, int type, String userIds);

    public native int CreateMsgNews(String title, String content, int type, int approve, String userIds, int level);

    public native int CreateMsgNotice(String title, String content, int type, int level, int approve, String userIds);

    public native int CreateRemind(String title, String content, int type, int remindTime, int level);

    public native int CreateReport(String title, String content, String startTime, String endTime, String userIds,
            String copyUserIds, String files, int type, int draft);

    public native int CreateReservedRoom(String roomId, String subject, String startTime, String endTime, int count,
            int approve, String userIds, int type, int remind);

    public native int CreateSchema(String title, String content);

    public native int CreateTable();

    public native int CreateTelNotice(String content, int type, int repeat, int interval, String userIds);

    public native void CreateVideoConf(String name, String userIds, Object surfaceView);

    public native String CreateWebUrl(String FsFilePath, int FsFileType);

    /**
     * Row and column are read from the long handle that DBExecSql returns.
     */
    public native int DBGetIntValue(long ptr, int Row, int Col);

    public native int DBGetRecordCount(long ptr);

    public native String DBGetStrValue(long ptr, int Row, int Col);

    //释放掉DB资源
    public native int DBRelease(long ptr);

    public native String DecodeArgument(String key, String value);

    public native String DecodeFileUrl(String url, int type, int flag);

    public native int DelMessageTop(String account, int isGroup, int top);

    public native int DeleteConf(int FuMeetID);

    public native int DeleteConfUser(String FsUserIDs);

    public native int DeleteMeetSign(int id);

    /**
     * 删除消息
     *
     * @param id
     * @return
     */
    public native int DeleteMessage(int id);

    public native int DeleteNotice(int id);

    public native void DisplayConf(String CallID);

    public native int DisplayGroup(int FuDisplay, String FsItemIDs);

    public native int DontUseSipServer();

    public native int DownloadCompanyInfo(String mobile, int compId, String fileName);

    public native int DownloadFile(String url, String fileName, int fileId, int type);

    public native int DownloadFlow2Detail(int flowId);

    public native int DownloadPicture(int userId, int type, String fileName);

    public native int DropGroup(String FuGroupID);

    public native String EncodeArgument(String key, String value);

    public native String EncodeCommonGroupUsers();

    public native void EnterConf(String FsMeetID);

    public native int ExitPorgram();

    public native void ExitVideoConf(int callId);

    public native int ExpireCompany(int FuCompID);

    public native int FWConfSummary(int meetId, String userIds, String comment);

    public native int FWMsgNotice(int noticeId, String userIds, String comment);

    public native int FetchTelNotifyResult(int notifyId);

    public native int FillInfoCollect(int collectId, String content, String files, String pictures, String records, int draft);

    public native int Flow2CheckUser(String flowType, String userIds);

    public native int FlowCancel(int flowId, String reason);

    public native int FlowCloseCar(int flowId, String endTime, String mileage, String remark);

    public native int FlowFinish(int flowId, int status, String remark);

    public native int FlowOutCar(int flowId, int carId, String driver, String remark);

    public native int ForgetChangePassword(String mobile, int type, String checkCode, String password, String compName);

    public native int GetApproveAuth();

    public native String GetCalloutPrefix();

    public native int GetCollection();

    public native int GetCommonUse();

    public native String GetCompDiaplay();

    /**
     * 获取公司id
     */
    public native int GetCompID();

    public native String GetCompName();

    public native String GetCompPic();

    public native String GetCompWeb();

    public native int GetCompany();

    public native int GetCompanyFile();

    public native void GetConfHistory();

    /**
     * Called for an incoming call that is not auto-answered, before the call screen is opened.
     */
    public native int GetConfInfo(String confId);

    public native String GetConfNoticeLeave(int meetId);

    /**
     * Its result is passed to IsMyConf when deciding whether to auto-answer an incoming call.
     */
    public native String GetCurConfID();

    public native String GetDepartmentDisplay(int FuDepartment);

    public native String GetDepartmentDisplayAll(int FuDepartment);

    public native String GetError(int error);

    public native String GetFileServer(String fileName);

    public native int GetFilledCollectCount(int collectId);

    public native int GetFlow2ParamCount(String params);

    public native String GetFlow2ParamValue(String params, int index, int field);

    public native int GetFlow2UserLimit(int flowType);

    public native int GetFlowManager(int flowType, int beginid);

    public native int GetGroupInfo();

    public native int GetGroupMsgShowType(String FuGroupID);

    public native String GetGroupName(String FuGroupID);

    public native int GetHistoryMessage();

    public native int GetLoginDevice();

    public native int GetMaxFileSize();

    public native int GetMaxTopNumber();

    public native int GetMsgFile(String FsName, String FsFileName, int FuFileID);

    public native int GetMsgShowType();

    /**
     * 获取当前登录用户的公司id
     *
     * @param index
     */
    public native int GetMyCompanyID(int index);

    /**
     * 获取公司名称
     * @param index  公司序号
     */
    public native String GetMyCompanyName(int index);

    public native int GetMyCompanySize();

    public native void GetOfflineMsg();

    public native int GetRemindDetail(int remindId, String userId);

    public native String GetReservedEndTime();

    public native int GetReservedNeedApprove();

    public native String GetReservedStartTime();

    public native int GetRingType();

    public native int GetRoomState(String roomId);

    public native int GetServerWakeMode();

    public native int GetUseCompID();

    public native String GetUserAccount();

    /**
     * 获取登录 用户id
     */
    public native int GetUserID();

    public native int GetUserLogo(int FuUserID, String FsFileName);

    public native int GetUserShow();

    public native String GetVersion();

    public native int GroupAddUser(String FuGroupID, String FsUserIDs);

    public native int GroupAnswer(String FsGroupID, int FuAnswer);

    public native int GroupChangeManager(String FsGroupID, String FsUserID);

    /**
     * 删除群组人员
     * @param FuGroupID  群组id
     * @param FsUserIDs  成员id
     */
    public native int GroupDelUser(String FuGroupID, String FsUserIDs);

    public native int GroupForbidExit(int forbid);

    public native int GroupMode(int mode);

    public native int GroupTop(String groupId, int top);

    public native int HSTConfCreate(String FsSubject, String FsParties);

    public native int HSTConfInvite(String FsParties);

    /**
     * InitJni treats a return of 0 as failure and clears the init flag, so a later call tries
     * again.
     */
    public native int InitPorgram(Context context);

    /**
     * Receives the stored volume or the brand-based default of 0, 3 or 5 from InitJni.
     */
    public native int InitVolume(int volume);

    /**
     * 添加会议成员
     * @param FsUsers  成员id
     */
    public native int InviteToConf(String FsUsers);

    public native int IsChangePicture(String FsFileName);

    /**
     * ReceiveMessage compares the result with 1 when deciding whether an incoming call is a
     * conference call.
     */
    public native int IsConfCall(String callId);

    public native int IsDeviceLogin(int deviceType);

    public native int IsFinishGetMsg();

    public native int IsFlowManager(int flowType);

    public native int IsGroupManager(String groupId, String userId);

    public native int IsInit();

    public native int IsLogined();

    /**
     * Compared with 1 together with IsConfCall. Both must be 1 for the call to be auto-answered.
     */
    public native int IsMyConf(String FsMeetID);

    public native int IsOpenWaterPrint();

    public native int IsPictureFile(String fileName);

    public native int IsUsePhoneRemind();

    /**
     * Wrapped by DBExecSql, which returns its long result directly.
     */
    public native long JNIDBExecSql(String sql);

    /**
     * 发送信息
     * @param FsAccount  发送对象账号
     * @param FsLocalPathName  文件本地路径
     * @param FuFileType 文件类型
     * @param FuFontText 文件文体字体
     * @param Fusize 文件尺寸
     * @param Furd 文件分辨率
     * @param Futime 文件时长
     */
    public native int JNISendMsgFile(String FsAccount, String FsLocalPathName, int FuFileType, String FuFontText, int Fusize, int Furd, int Futime);

    public native int JoinConfNoticeUser(int FuMeetID, String FsUserIDs);

    public native int LeaveGroup(String groupId);

    public native void LockDB();

    /**
     * For auto-answer the call passes Success 1 and boxed zeros for the dialog id and the view
     * object.
     */
    public native int MakeAnswer(int Success, int CallID, int Dialogid, Object surfaceView);

    /**
     * 拨打电话
     * @param FsCallee  被拨打者账号
     * @param mode  电话状态
     * @param FsPhone
     * @param surfaceViews
     */
    public native int MakeCall(String FsCallee, int mode, int FsPhone, Object surfaceViews);

    /**
     * 请求和服务器连接
     **/
    public native int MakeLogin();

    //退出登录
    public native int MakeLogout();

    public native int MaxCreateGroup();

    public native int MaxGroupMemeber();

    public native int MediaClear(String param);

    /**
     * Reached from OpenVideo(String) and from event 100015 with arg3 as its parameter.
     */
    public native int MediaSetup(String param);

    public native int ModifyCommonGroupName(int groupId, String name);

    public native int ModifyCommonGroupUsers(int groupId, String userIds);

    public native int ModifyGroup(String FuGroupID, String FsName, String FsNotice, int FuType, int FuIsContact);

    public native int ModifyMsgNotice(int noticeId, String content);

    public native int MuteSpeak(int callId, int mute);

    public native boolean NativeInit(Context context);

    public native String NewConfUser(String meetId, String userIds, String names);

    public native String NewZipFile(String path);

    public native int OpenConfVideo(Object surfaceView);

    /**
     * 打开视频通话
     * @param CallID
     * @param surfaceViews
     */
    public native int OpenVideo(int CallID, Object surfaceViews);

    //点击电话时 通知服务器电话被点击
    public native int PhoneVisible(int FuSessionId, int FuMobile);

    public native int ReCallTelNotify(String userIds, int notifyId);

    /**
     * Called with reason 0 when the recording check fails for an incoming call.
     */
    public native int RejectAnswer(int callId, int reason);

    public native int ReleasetChairman();

    public native int RemCollection(int id);

    public native int RemCommonUse(String itemId);

    public native int RemoveCar(String carId);

    public native int RemoveCarLimit(int limitId);

    public native int RemoveCommonGroup(int groupId);

    public native int RemoveDriver(int userId);

    public native int RemoveFlow2Text(int id);

    public native int RemoveFlowText(int id);

    public native int RepeatSendConfNoticeSummary(int id);

    public native int RepeatSendFile(int fileId, int type);

    //重发消息
    public native int RepeatSendMsg(int id);

    public native int RepeatSendMsgBoard(int id);

    public native int RepeatSendMsgNews(int id);

    public native int RepeatSendMsgNotice(int id);

    public native int RepeatSendRemind(int id);

    public native int RepeatSendTelNotify(int id);

    public native int RequestChairman();

    public native int RevokeFlow(int id);

    public native int RevokeFlow2(int id);

    public native int RevokeInfoCollect(int id);

    public native int RevokeMsg(int id);

    public native int RevokeMsgBoard(int id);

    public native int RevokeMsgNews(int id);

    public native int RevokeMsgNotice(int id);

    public native int RevokeReport(int id);

    public native int RevokeRoomOrder(int id, String reason);

    public native int RevokeSchedule(int id);

    public native int RevokeTelNotify(int id);

    public native int RmBlackDevice(String deviceId);

    /**
     * The last call in InitJni, made after every setting has been pushed.
     */
    public native int Run();

    public native void SeeConfMember(String FsConfID, Object surfaceView);

    public native int SeeMessage(String account);

    public native String SendCheckCode(String FsMobile, int FuType, String FsCompName);

    public native void SendConfDisplayPic(int FuTopType);

    public native void SendConfDoc(String FsDocPath);

    public native int SendConfMsg(String lstrData);

    public native int SendConfNoticeSummary(int id);

    public native int SendDtmf(int callId, String dtmf);

    public native int SendFlow(int id);

    public native int SendFlow2(int flowType, String title, String content, String approvers, String copyUserIds,
            String files, String params, int draft, String extra);

    public native int SendFlow2Text(int flowId, String text);

    public native int SendFlowText(int flowId, String text);

    public native int SendLogFile(String fileName, int type);

    public native String SendLoginCheckCode(String mobile, int type, String compName);

    public native int SendModifySchedule(int id);

    public native int SendMsgBoard(int id);

    public native int SendMsgIM(String FuUserID, String FsMessage, int GroupID, String SendTime);

    public native int SendMsgNews(int id);

    public native int SendMsgNotice(int id);

    public native int SendOnlineStatis(int type, String info, int duration, int count);

    public native int SendRemind(int id);

    public native int SendSchedule(int id);

    public native int SendTelNotice(int id);

    public native int SendTelNotifyReply(int notifyId, int reply, String content);

    public native int SetApnsToken(String FsToken, String FsPKG, String FsDeviceID);

    public native int SetConfMute(String FsConfID, int FuMute);

    /**
     * Receives the full path built by getDbPath, and its result is what UseDatabase returns.
     */
    public native int SetDatabase(String FsFileName);

    /**
     * InitJni calls this only when READ_PHONE_STATE is granted.
     */
    public native int SetDeviceID(String deviceId);

    public native int SetDocFile(int sendId, String fileName);

    public native int SetDraft(int id);

    /**
     * Receives the directory from Utility.CreatSdcard during InitJni.
     */
    public native int SetFileDir(String FsFileDir);

    public native int SetFlowIntParam(int flowId, int index, int value);

    public native int SetFlowParam(int flowId, int index, String value);

    public native int SetGroupMsgShowType(String groupId, int showType);

    /**
     * The first native call in InitJni, made with the DebugUtils SIP and HTTP log paths.
     */
    public native int SetLogFile(String FsLogSipFile, String FsLogHttpFile);

    /**
     * Receives Build.MANUFACTURER, Build.MODEL and Build.VERSION.RELEASE, in that order.
     */
    public native int SetMobileInfo(String FsManufacturer, String FsModel, String FsOsVersion);

    public native int SetMsgShowType(int showType);

    public native int SetNoticeExtInfo(int noticeId, int type, String startTime, String endTime, String address,
            String remark, int remind, int level);

    public native int SetQRUserInfo(String info);

    public native int SetRecordFile(int sendId, String fileName, int duration, int size);

    public native int SetRecvDepartment(int sendId, String departments);

    public native int SetRecvUsers(int FuSendID, String FsRecvUsers);

    public native int SetRemindItem(int remindId, int index, String content, int time);

    public native int SetRingType(int type);

    public native int SetScheduleIntParam(int scheduleId, int index, int value);

    public native int SetScheduleParam(int scheduleId, int index, String value);

    public native int SetSeeInfo(int id, int see);

    public native int SetSeeInfoAll(int see);

    /**
     * Receives the Constent address and the port, which is 9080 when the address override applies.
     */
    public native int SetServerInfo(String ip, int port);

    public native int SetSignInfo(int meetId, int type, String signStart, String signEnd, String address, String latitude,
            String longitude, String range, String remark);

    public native int SetStartMode(int mode);

    /**
     * InitJni calls this right after InitPorgram, even when InitPorgram returned 0.
     */
    public native int SetSystemType(int systemType);

    /**
     * LoginToServer calls this only with a non-zero company id, after the database has been
     * opened.
     */
    public native int SetUseCompID(int FuCompID);

    /**
     * 设置登录账号和密码
     *
     * @param pMobile
     * @param pPwd
     */
    public native int SetUserInfo(String pMobile, String pPwd);

    /**
     * InitJni passes VERSION and OSTYPE here.
     */
    public native int SetVersion(String version, int osType);

    /**
     * 切换话筒
     * @param status
     */
    public native int SetVolume(int status);

    public native int StartCapture(Object analyse_stream);

    public native int StartCommonGroupUsers();

    /**
     * 签到
     *
     * @param MeetID
     */
    public native int StartSign(int MeetID);

    public native int StopCapture();

    /**
     * LoginToServer calls this on every login, before SetUserInfo.
     */
    public native int SupportCompanyTooMuch();

    public native int SupportService(int serviceType);

    public native String Test();

    public native int TopDepartment(int departmentId, int top);

    public native int TopUser(int userId, int departmentId, int top);

    public native int UnReadCallTimes();

    public native void UnlockDB();

    public native int UpResultTelNotify(int notifyId, int result);

    /**
     * 切换前后摄像头
     * @param FnCallID
     */
    public native int UpdateCamera(int FnCallID);

    public native int UpdateCompany();

    public native int UpdateDisplayWnd(Object surfaceView);

    public native int UpdateLocalWnd();

    /**
     * 更新媒体视频
     * @param CallID
     * @param FsWnd
     * @param FsParam
     */
    public native int UpdateMedia(String CallID, String FsWnd, String FsParam);

    public native int UpdateRemoteWnd(Object surfaceView);

    public native int UploadUserFlowInfoToServer();

    public native int UploadUserLogo(String FsFileName);

    public native int UrlFileExist(String url);

    public native String UrlFilePath(String url);

    public native int WriteCall(String lstrCallID, String lstrLocal, String lstrRemote);

}
