/*
 * Shows the 盟友风采 entries as a grid loaded from DBServiceOfAlly, and swaps to a search list while
 * the search box holds text. onCreate sets up the title bar and looks up the views. It then fills
 * both adapters from the local database while a worker thread calls mQihuaJni.GetUserShow(), and
 * finally attaches the text watcher. When message 200041 arrives, the loading dialog is dismissed
 * and the database is read again off the UI thread, with the result swapped in on the UI thread.
 * Tapping a grid cell or a search row opens WebViewActivity with that entry's url.
 */
package com.ixvivik.qihua.soft.ally;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfAlly;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 盟友风采
 *
 */
public class AllyActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titleleft, titleright;
	private TextView titlecontext;
	private ClearEditText edit_search;
	private ListView listView;
	private GridView gridView;
	private MyGridViewAdapter adapter;
	private SearchListViewAdapter adapter_search;
	/**
	 * Entries behind the grid; gvListener indexes into it, so it must stay the same list object
	 * that adapter holds.
	 */
	private ArrayList<Usershow> data = new ArrayList<Usershow>();
	/**
	 * Latest search result; lvListener indexes into it, and it is replaced only by query results
	 * whose keyword still matches the box.
	 */
	private ArrayList<Usershow> list = new ArrayList<Usershow>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivty_ally);
		// Order matters: initData uses gridView and listView found in initView, and initEdit uses
		// edit_search and the adapter_search created in initData.
		initTitle();
		initView();
		initData();
		initEdit();
	}

	// 初始化数据
	private void initData() {
		// 显示加载对话框
		showLoadingDialog("加载数据请稍等");
		// 获取盟友风采列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQihuaJni.GetUserShow();
			}
		}).start();

		// 从数据库获取盟友风采列表数据显示
		data.clear();
		// data now points to the database list, so the clear above only emptied the initial empty
		// list; both adapters are handed this same object.
		data = DBServiceOfAlly.getInstance().getAllylist();
		adapter = new MyGridViewAdapter(this, data);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gvListener);
		adapter_search = new SearchListViewAdapter(this, data);
		listView.setAdapter(adapter_search);
		listView.setOnItemClickListener(lvListener);
	}

	private void initView() {
		edit_search = (ClearEditText) findViewById(R.id.search_ally);
		listView = (ListView) findViewById(R.id.lv_ally);
		gridView = (GridView) findViewById(R.id.gv_ally);

	}

	private void initTitle() {
		titleleft = (RelativeLayout) this
				.findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) this
				.findViewById(R.id.title_layout_rightRel);
		titleleft.setOnClickListener(this);
		titlecontext = (TextView) this.findViewById(R.id.title_layout_title);
		titlecontext.setText("盟友风采");
	}

	private void initEdit() {
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text of length 1 or more hides the grid, shows the search list and starts a
				// query; an empty box takes the else branch.
				if (edit_search.getText().toString() != null
						&& edit_search.getText().toString().length() >= 1) {
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					 // The keyword is captured now so the worker queries the text as it was at
					 // this change.
					 final String keyword=edit_search.getText().toString();
					 
					new Thread(new Runnable() {
						@Override
						public void run() {
							final ArrayList<Usershow> result = dbSevice.getUsershowlist(keyword);
							runOnUiThread(new Runnable() {
								@Override
                                public void run() {
									// Stale results are dropped: typing "张" then "张三" starts two
									// queries, and if the "张" result returns after the box reads
									// "张三", it is ignored.
									if (!keyword.equals(edit_search.getText().toString())) {
										return;
									}
									// The clear empties the previous result object, which the
									// search adapter may still reference, before list and the
									// adapter switch to the new result.
									list.clear();
									list = result;
									adapter_search.setData(list);
                                }
							});
	
						}
					}).start();

				} else {
					// With an empty box the grid is shown again and the search list is hidden
					// without changing its data.
					adapter_search.notifyDataSetChanged();
					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
            public void afterTextChanged(Editable s) {


			}



		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;

		}
	}
	
	
	// gridview listview item监听事件 
	AdapterView.OnItemClickListener gvListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// position indexes data, which lines up with the grid because adapter was given the
			// same list.
			startActivity(new Intent(AllyActivity.this, WebViewActivity.class)
			.putExtra("key_webView_loadUrl", data.get(position).url)
			.putExtra("key_webviewpagetitle", "盟友风采")
			.putExtra("titleType", "mengyou"));
		}
	};
	AdapterView.OnItemClickListener lvListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
					// Rows are looked up in list, so the clicked position must match what the
					// search adapter is showing.
					startActivity(new Intent(AllyActivity.this, WebViewActivity.class)
						.putExtra("key_webView_loadUrl", list.get(position).url)
						.putExtra("key_webviewpagetitle", "盟友风采")
						.putExtra("titleType", "mengyou"));
		}
	};

	@Override
	public void HanderRecvMsg(int Msg, int Param1, int Param2, String Param3,
			String Param4, String Param5) {
		super.HanderRecvMsg(Msg, Param1, Param2, Param3, Param4, Param5);

		switch (Msg) {

		case 200041:// 盟友风采
			// Closes the dialog opened in initData; the database read that follows runs on a
			// worker thread.
			dismissDialog();
			// 从数据库读取盟友风采的数据显示
			new Thread(new Runnable() {

				@Override
                public void run() {
					final ArrayList<Usershow> result = DBServiceOfAlly.getInstance().getAllylist();
					runOnUiThread(new Runnable() {
						@Override
                        public void run() {
							// If the search adapter still holds the list set in initData, this
							// clear empties its rows and the notify redraws them; only the grid
							// adapter then receives the fresh result.
							data.clear();
							adapter_search.notifyDataSetChanged();
							data = result;
							adapter.setData(data);
	                    }
					});
	             }
			}).start();		
			break;
		}

	}
}
