/*
 * Wraps a host Activity to start the CaptureActivity scanner and route what it decodes.
 * parseScanResult reads the text from the "codedContent" extra and checks it with isDataAvailable.
 * A valid text opens PCLoginActivity; anything else shows an invalid-code toast. Scan results
 * reach the host's onActivityResult under REQUEST_CODE_SCAN, so the host has to handle them or
 * pass them to parseScanResult.
 */
package com.ixvivik.qihua.components.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.zxing.android.CaptureActivity;

/**
 * 扫一扫二维码处理
 *
 */
public class ScanUtil {

    /**
     * 0x0000 is 0; hosts compare requestCode in onActivityResult against this value.
     */
    public static final int REQUEST_CODE_SCAN = 0x0000;
    /**
     * PCLoginActivity reads the same key as a literal string, so the two must stay equal.
     */
    public static final String DECODED_CONTENT_KEY = "codedContent";
    public static final String DECODED_BITMAP_KEY = "codedBitmap";

    private Activity activity;

    public ScanUtil(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * 开始扫描
     */
    public void startScan()
    {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    /**
     * 解析返回扫描结果的数据
     * @param data
     */
    public void parseScanResult(Intent data)
    {
        if(data!=null)
        {
            String content = data.getStringExtra(DECODED_CONTENT_KEY);
            if(isDataAvailable(content))
            {
                startPCLoginNotice(content);
            }
            else
            {
                Toast.makeText(activity,"无效二维码",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断扫描到的是否包含PC登录的编码数据
     */
    public boolean isDataAvailable(String code)
    {
        if(!TextUtils.isEmpty(code)&&code.startsWith("http://")&&code.contains("/yxt/qr/setuserinfo.xml"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 跳到通知用户确认PC登录的界面
     * @param content
     */
    public void startPCLoginNotice(String content)
    {
        Intent intent = new Intent(activity,PCLoginActivity.class);
        // Stored under "data", the key PCLoginActivity.onCreate reads.
        intent.putExtra("data",content);
        activity.startActivity(intent);
    }
}
