/*
 * Hosts the favourites screen as a two-tab TabHost, one tab running CollectTaoBao and the other
 * CollectCode, with the TAB_TAOBAO tab opened first. A single image acts as the switch: touches on
 * its left half select the first tab and touches on its right half the second, swapping the
 * image's background to match.
 */
package com.galderel.taobao.activitys.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

/**
 * 收藏夹
 *
 */
public class CollectActivity extends TabActivity {
	
	public TabHost vTabHost;

	private ImageView vChange;
	
	public static final String TAB_TAOBAO = "淘宝";
	public static final String TAB_BARCODE = "条码";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect);
		vChange = (ImageView) findViewById(R.id.collect_change);
		vTabHost = getTabHost();
		configActions();
		TabHost.TabSpec ts1 = vTabHost.newTabSpec(TAB_TAOBAO)
				.setIndicator(TAB_TAOBAO);
		ts1.setContent(new Intent(this, CollectTaoBao.class));
		vTabHost.addTab(ts1);
		
		TabHost.TabSpec ts2 = vTabHost.newTabSpec(TAB_BARCODE)
				.setIndicator(TAB_BARCODE);
		ts2.setContent(new Intent(this, CollectCode.class));
		vTabHost.addTab(ts2);
		
		vTabHost.setCurrentTabByTag(TAB_TAOBAO);
	}
	
	private void configActions() {
		vChange.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = v.getWidth();
				// Splits at the integer half-width: with width 200, x 80 selects TAB_TAOBAO and x
				// 100 selects TAB_BARCODE.
				if (event.getX() < width / 2) {
					v.setBackgroundResource(R.drawable.bookmark_button_left);
					vTabHost.setCurrentTabByTag(TAB_TAOBAO);
				} else {
					v.setBackgroundResource(R.drawable.bookmark_button_right);
					vTabHost.setCurrentTabByTag(TAB_BARCODE); 
				}
				// Returns false, so this listener leaves the touch unconsumed.
				return false;
			}
		});
	}
}
