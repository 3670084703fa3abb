// Stand-in for the Cocos2d-x engine's activity (the engine is not here): a plain Activity
// whose content view is a FrameLayout, kept in contentLayout.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	protected FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentLayout = new FrameLayout(this);
		setContentView(contentLayout);
	}
}
