/* Stand-in for SmartRefreshHeader 1.x's MaterialHeader (a UI library not served by any registry): only the members
   this app calls. A small round spinner that SmartRefreshLayout shows at its top while refreshing. */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MaterialHeader extends ProgressBar {

    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
