package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One category of the full-screen popup: the unread items of that kind read from the DB, the one
 * being shown, and the ids the user has already closed or opened in this session (they are not
 * shown again even while the DB still marks them unread).
 */
public abstract class BasePopup<T> {

    /** Request code used when a detail screen is opened from the popup. */
    public static final int REQUEST_CODE_DETAIL = 1100;

    private final List<T> datas = new ArrayList<>();
    private final Set<Integer> handledIds = new HashSet<>();
    private int index = 0;

    /** Popup type, 1001–1011. */
    public abstract int getType();

    /** Reads the current unread items of this kind. */
    protected abstract List<T> loadUnread();

    protected abstract int getId(T item);

    /**
     * Marks the item as seen and opens its detail screen on top of the popup (for a result, so
     * the popup redraws when it comes back).
     *
     * @return false when there was nothing to open
     */
    protected abstract boolean openDetail(Activity activity, T item);

    protected DBSevice db() {
        return QIhuaAPP.getInstance().dbSevice();
    }

    protected QihuaJni jni() {
        return QIhuaAPP.getInstance().getQIhuaJni();
    }

    /** Reloads the unread items, leaving out the ones handled in this session. */
    public synchronized void refresh() {
        T current = getData();
        List<T> list;
        try {
            list = loadUnread();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        datas.clear();
        if (list != null) {
            for (T item : list) {
                if (item != null && !handledIds.contains(getId(item))) {
                    datas.add(item);
                }
            }
        }
        // keep showing the same item when it is still unread
        index = 0;
        if (current != null) {
            int currentId = getId(current);
            for (int i = 0; i < datas.size(); i++) {
                if (getId(datas.get(i)) == currentId) {
                    index = i;
                    break;
                }
            }
        }
    }

    public synchronized T getData() {
        if (datas.isEmpty()) {
            return null;
        }
        if (index >= datas.size()) {
            index = 0;
        }
        return datas.get(index);
    }

    public synchronized int getCount() {
        return datas.size();
    }

    public synchronized boolean hasData() {
        return !datas.isEmpty();
    }

    /** Drops the shown item from the queue for the rest of the session. */
    public synchronized void close() {
        T current = getData();
        if (current == null) {
            return;
        }
        handledIds.add(getId(current));
        datas.remove(index);
        if (index >= datas.size()) {
            index = 0;
        }
    }

    /** Shows the following item, wrapping round at the end. */
    public synchronized void next() {
        if (datas.size() > 1) {
            index = (index + 1) % datas.size();
        }
    }

    /** Opens the shown item's detail and takes it out of the queue. */
    public void toDetail(Activity activity) {
        T current;
        synchronized (this) {
            current = getData();
            if (current == null) {
                return;
            }
            close();
        }
        if (!openDetail(activity, current) && activity instanceof ScreenPopupActivity) {
            // nothing was opened, so no result will come back: show the next item now
            ((ScreenPopupActivity) activity).configView();
        }
    }

    /** Forgets the loaded items (the handled ids stay). */
    public synchronized void clear() {
        datas.clear();
        index = 0;
    }

    /** Forgets everything, for a new login session. */
    public synchronized void reset() {
        clear();
        handledIds.clear();
    }
}
