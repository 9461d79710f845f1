/*
 * Callback through which an info-collect entry asks to revoke or resend its entity.
 */
package com.ixvivik.qihua.soft.infoCollect.infoCollectInterface;

import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;

public interface InfoCollectTagClickListener {
     void onRevoke(InfocollectEntity entity);
     void reSend(InfocollectEntity mItemData);
}
