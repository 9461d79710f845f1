/*
 * Shows the about screen. It sets up the shared title bar and writes the installed version name
 * after a product label chosen by package name. Its two rows open web pages. init runs once from
 * onCreate after the layout is set, and onClick routes each registered view by its id.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView show_versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		init();
	}

	private void init() {
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

		findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_layout_title)).setText("关于");

		PackageInfo packageInfo = null;
		try {
			// Queries this app's own package, so the text shows the versionName of the build that
			// is actually installed.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		show_versionName = (TextView) findViewById(R.id.show_versionName);
		// The package name picks which of two product labels comes before the version; every other
		// package gets the second label.
		if(getPackageName().equals("com.ixvivik.qihua.hbgd")) {
			show_versionName.setText("新广通  version "+packageInfo.versionName);
		} else {
			show_versionName.setText("云信通  version "+packageInfo.versionName);
		}


		findViewById(R.id.about_layout_introRel).setOnClickListener(this);
		findViewById(R.id.about_layout_officialWebsiteRel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;

		case R.id.about_layout_introRel:
			// The intro row opens ProductBriefActivity, passing the page URL and title under the
			// same extra keys that WebViewActivity receives below.
			startActivity(new Intent(AboutActivity.this, ProductBriefActivity.class)
					.putExtra("key_webView_loadUrl", "http://www.vendor.example")
					.putExtra("key_webviewpagetitle", "产品简介"));
			break;

		case R.id.about_layout_officialWebsiteRel:
			// This is the same package test as in init, so the official site that opens matches
			// the product label shown above.
			if(getPackageName().equals("com.ixvivik.qihua.hbgd")) {
				startActivity(new Intent(AboutActivity.this, WebViewActivity.class)
						.putExtra("key_webView_loadUrl", "http://www.customer.example/")
						.putExtra("key_webviewpagetitle", "官网"));
			} else {
				startActivity(new Intent(AboutActivity.this, WebViewActivity.class)
						.putExtra("key_webView_loadUrl", "http://www.vendor.example")
						.putExtra("key_webviewpagetitle", "官网"));
			}

			break;
		}
	}
}
