/*
 * Shows a course module's content in a WebView under a title bar. onCreate reads the module title,
 * type, content URL and course title from the launching intent's extras, and the module type
 * becomes the title bar text. The back button opens TabEmpowerActivity with an "index" extra of 3.
 */
package com.qualcomm.qlearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EduWebViewClient;

public class TempActivity extends EPTitleBarActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_write;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.courses_bg_color;
	}
	String title;
	View viewToLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry extras, including "moduleType" and "courseTitle"; if either is
		// missing, getString returns null and the calls on it below throw a NullPointerException.
		final Intent selectionIntent = getIntent();
        final Bundle bundle = selectionIntent.getExtras();
		String sectionmoduletitleText = bundle.getString("moduleTitle");

		String sectionmoduleContent = bundle.getString("moduleContent");

		String sectionmoduleType = bundle.getString("moduleType");

		// Computed before super.onCreate so getTitleText already has a value during base class
		// setup.
		title = sectionmoduleType.toUpperCase();

		super.onCreate(savedInstanceState);
		TextView courseTitletext = (TextView) findViewById(R.id.coursetitle_textView);
		courseTitletext.setText(bundle.getString("courseTitle")
				.toString());

		
		// The module content is used directly as the URL to load.
		String url = sectionmoduleContent;

		TextView moduletitletext = (TextView) findViewById(R.id.courseTitle_tv);
		moduletitletext.setText(sectionmoduletitleText);
		
		WebView weeklyList = (WebView) findViewById(R.id.webview);
		WebViewClient webClient=new EduWebViewClient();
		
		weeklyList.setWebViewClient(webClient);
        weeklyList.loadUrl(url);

		Button backbutton = (Button) findViewById(R.id.back_button);
		
		backbutton.setVisibility(View.VISIBLE);

		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Context context = TempActivity.this;
				// Starts the tab activity again instead of finishing this one.
				Intent backbtnintent = new Intent(context,
						TabEmpowerActivity.class);
				
				backbtnintent.putExtra("index", 3);
				
				TempActivity.this.startActivity(backbtnintent);

			}
		});
		
	}

	@Override
	protected String getTitleText() {
		return title;
	}

	@Override
	protected String getBackButtonText() {
		return "Assignments";
	}
}
