/*
 * Lists the account's login devices from the local database and lets the user bar or re-allow any
 * device other than this phone. On create it shows the stored list at once and, when the network
 * is up, asks the native layer for a fresh one. Replies arrive through HanderRecvMsg by method id,
 * and each relevant reply reloads the list from the database. Bar and allow requests pass a
 * confirmation dialog and a network check; on success the list is reloaded and another refresh is
 * requested. The adapter reads the shared devices list directly, so loadFromDb is the one place
 * that replaces it and notifies the view.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.DeviceUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备：the phones and PCs that logged in to this account (qihua_userdevice, refreshed with
 * GetLoginDevice → 200038). Another device can be barred from logging in (AddBlackDevice →
 * 200036) or allowed again (RmBlackDevice → 300037); this phone itself can't be barred.
 */
public class MyEquipmentActivity extends BaseActivity implements View.OnClickListener {

    private final List<Device> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    /**
     * This phone's id from DeviceUtil; the row whose DeviceID equals it gets "（本机）" and no action
     * button.
     */
    private String myDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_equipment);
        ((TextView) findViewById(R.id.title_layout_title)).setText("我的设备");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

        myDeviceId = DeviceUtil.getUniqueId(this);
        ListView listView = (ListView) findViewById(R.id.equipment_list);
        // The empty view shows whenever the adapter reports zero rows, for example when nothing is
        // stored and the refresh has not answered yet.
        listView.setEmptyView(findViewById(R.id.equipment_empty));
        adapter = new DeviceAdapter(this);
        listView.setAdapter(adapter);

        // The stored devices go on screen first, so the list is not blank while the request is in
        // flight; the 200038 reply reloads the same table.
        loadFromDb();
        requestDevices();
    }

    private void requestDevices() {
        // Offline, only the stored list stays on screen and no loading dialog is shown.
        if (!ConUtil.isConn(this)) {
            showToast("网络不可用，请检查网络");
            return;
        }
        showLoadingDialog("加载中...");
        mQihuaJni.GetLoginDevice();
    }

    private void loadFromDb() {
        // Clearing and refilling replaces the content in place; the adapter holds no copy, so
        // notifyDataSetChanged is enough.
        devices.clear();
        devices.addAll(dbSevice.getDeviceList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }

    private boolean isThisDevice(Device device) {
        // An empty own id matches no row, so every device then gets an action button.
        return !TextUtils.isEmpty(myDeviceId) && myDeviceId.equals(device.DeviceID);
    }

    private void changeBlack(final Device device) {
        // Any ISBlack other than 1 counts as allowed, so the action is to bar it; 1 means the
        // action is to allow it again.
        final boolean toBlack = device.ISBlack != 1;
        String content = toBlack ? "禁止后该设备将不能登录本账号，是否继续？" : "是否允许该设备登录本账号？";
        new UIAlertView().show("提示", content, "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean ok) {
                if (!ok) {
                    return;
                }
                // The network check happens after confirmation, so a connection lost while the
                // dialog was open is still caught.
                if (!ConUtil.isConn(MyEquipmentActivity.this)) {
                    showToast("网络不可用，请检查网络");
                    return;
                }
                showLoadingDialog("请稍候...");
                if (toBlack) {
                    mQihuaJni.AddBlackDevice(device.DeviceID);
                } else {
                    mQihuaJni.RmBlackDevice(device.DeviceID);
                }
            }
        }, this);
    }

    @Override
    public void HanderRecvMsg(int methodId, int status, int dialogId, String arg1, String arg2, String arg3) {
        // The base handler runs for every id before the cases below.
        super.HanderRecvMsg(methodId, status, dialogId, arg1, arg2, arg3);
        switch (methodId) {
            case 200038:
                dismissDialog();
                loadFromDb();
                break;
            case 200036:
            case 300037:
                dismissDialog();
                // Status 0 is treated as success; any other status leaves the list as it is.
                if (status == 0) {
                    showToast(methodId == 200036 ? "已禁止该设备登录" : "已允许该设备登录");
                    // The stored list is shown right away; GetLoginDevice then fetches the updated
                    // one, and its 200038 reply reloads the list again without a loading dialog.
                    loadFromDb();
                    mQihuaJni.GetLoginDevice();
                } else {
                    showToast("操作失败");
                }
                break;
            default:
                break;
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every label, the action visibility and the listener are
            // set again below, so nothing from a previously shown device remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_equipment, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.equipment_name);
            TextView info = (TextView) convertView.findViewById(R.id.equipment_info);
            TextView time = (TextView) convertView.findViewById(R.id.equipment_time);
            TextView action = (TextView) convertView.findViewById(R.id.equipment_action);

            final Device device = devices.get(position);
            // A row counts as a phone when brand, model or phone client version is present, and
            // otherwise as a PC; for example, only MClientV set gives the name "手机".
            boolean isPhone = !TextUtils.isEmpty(device.MBrand) || !TextUtils.isEmpty(device.MModel)
                    || !TextUtils.isEmpty(device.MClientV);
            String deviceName;
            String version;
            if (isPhone) {
                // trim removes the joining space when one part is missing; for example, brand null
                // and model "M1" gives "M1".
                deviceName = (nvl(device.MBrand) + " " + nvl(device.MModel)).trim();
                if (deviceName.length() == 0) {
                    deviceName = "手机";
                }
                version = "手机客户端 " + nvl(device.MClientV);
            } else {
                deviceName = TextUtils.isEmpty(device.PWinInfo) ? "电脑" : device.PWinInfo;
                version = "电脑客户端 " + nvl(device.PClientV);
            }
            if (isThisDevice(device)) {
                deviceName += "（本机）";
            }
            name.setText(deviceName);
            // Barred devices get "已禁止登录" appended to the version line after two spaces.
            info.setText(device.ISBlack == 1 ? version + "  已禁止登录" : version);
            // An empty LoginTime leaves the time line blank instead of showing the label alone.
            time.setText(TextUtils.isEmpty(device.LoginTime) ? "" : "最近登录：" + StringUtils.getNewsData(device.LoginTime));

            if (isThisDevice(device)) {
                action.setVisibility(View.GONE);
            } else {
                action.setVisibility(View.VISIBLE);
                action.setText(device.ISBlack == 1 ? "允许登录" : "禁止登录");
                // A new listener on each bind captures this row's device, so a recycled view acts
                // on the device it currently shows.
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeBlack(device);
                    }
                });
            }
            return convertView;
        }

        private String nvl(String s) {
            // Keeps the text "null" out of the labels when a field is missing.
            return s == null ? "" : s;
        }
    }
}
