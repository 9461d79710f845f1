/*
 * Callback through which the department tree hands a clicked department to its host.
 */
package com.ixvivik.qihua.contacts;

import com.ixvivik.qihua.enty.Department;

public interface WrokGroupAdapterOnitem {

	/**
	 * 向布局响应点击事件
	 */
	void WorkOnItem(Department department);
}
