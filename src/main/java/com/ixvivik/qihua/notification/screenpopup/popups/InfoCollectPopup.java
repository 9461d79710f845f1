package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.infoCollect.FillInInfoCollectActivity;

import java.util.List;

/**
 * 未读的信息收集。
 */
public class InfoCollectPopup extends BasePopup<InfocollectEntity> {

    private static InfoCollectPopup instance;

    public static synchronized InfoCollectPopup getInstance() {
        if (instance == null) {
            instance = new InfoCollectPopup();
        }
        return instance;
    }

    private InfoCollectPopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_INFO_COLLECT;
    }

    @Override
    protected List<InfocollectEntity> loadUnread() {
        return DBServiceOfInfoCollect.getInstance().getUnReadInfoCollect();
    }

    @Override
    protected int getId(InfocollectEntity item) {
        return item.id;
    }

    @Override
    protected boolean openDetail(Activity activity, InfocollectEntity item) {
        InfocollectEntity entity = DBServiceOfInfoCollect.getInstance().getInfoCollectById(item.id);
        if (entity == null) {
            entity = item;
        }
        jni().SetSeeInfo(14, entity.id);
        Intent intent = new Intent(activity, FillInInfoCollectActivity.class);
        intent.putExtra("infoCollect", entity);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
