/*
 * Fragment base that fetches the application's shared database service into mdbSevice once
 * super.onCreate has run, for subclasses to use afterward.
 */
package com.ixvivik.qihua.base;

import android.os.Bundle;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;

public class BaseFragment extends CoreBaseFragment {

    public DBSevice mdbSevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mdbSevice = QIhuaAPP.getInstance().dbSevice();
    }
}
