/*
 * Tab container that hosts four activities and switches between them with its own image buttons
 * instead of the tab indicators. Each tab runs an activity from an Intent, and the home tab is
 * given the "AD" extra from this activity's launching intent. onCreate also starts an update check
 * when a "Version" extra is present, and it picks the first tab from shared MyApplication state. A
 * static instance reference lets the login screen finish this one, and the back key is intercepted
 * to confirm before exiting.
 */
package com.galderel.taobao.activitys.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.util.SimpleCallback;
import com.fentezo.wuzhitao.util.UIHelper;
import com.fentezo.wuzhitao.util.UpdateManager;
import com.taobao.top.android.TopAndroidClient;

public class MainActivity extends TabActivity implements View.OnClickListener{
	
	public static final String TAB_HOME = "首页";
	public static final String TAB_COLLECT = "收藏";
	public static final String TAB_RETURN = "返现";
	public static final String TAB_HELP = "帮助";
	/**
	 * Static, so it is created when the class is first loaded and shared by every use of
	 * MainActivity.
	 */
	public static TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
	/**
	 * Assigned in onCreate; Login finishes the tab screen through it after starting platform
	 * authorization.
	 */
	public static MainActivity instance = null;
	
	public TabHost vTabHost;
	private ImageButton vHome;
	private ImageButton vCollect;
	private ImageButton vReturnMoney;
	private ImageButton vHelp;
	private String query_version = null;
	private String query_ad = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		vTabHost = getTabHost();
		vHome = (ImageButton)findViewById(R.id.home);
		vCollect = (ImageButton)findViewById(R.id.collect);
		vReturnMoney = (ImageButton)findViewById(R.id.return_money);
		vHelp = (ImageButton)findViewById(R.id.help);
		vHome.setOnClickListener(this);
		vCollect.setOnClickListener(this);
		vReturnMoney.setOnClickListener(this);
		vHelp.setOnClickListener(this);
		instance = this;
		query_version = getIntent().getStringExtra("Version");
		query_ad = getIntent().getStringExtra("AD");
		// Each tag doubles as its indicator text; onClick and the start-tab choice below select
		// tabs by these tags, so the tags must stay unique.
		TabHost.TabSpec ts1 = vTabHost.newTabSpec(MainActivity.TAB_HOME).setIndicator(MainActivity.TAB_HOME);
		Intent i1 = new Intent(this, HomeActivity.class);
		i1.putExtra("AD", query_ad);
		ts1.setContent(i1);
		vTabHost.addTab(ts1);
		TabHost.TabSpec ts2 = vTabHost.newTabSpec(MainActivity.TAB_COLLECT).setIndicator(MainActivity.TAB_COLLECT);
		ts2.setContent(new Intent(this, CollectActivity.class));
		vTabHost.addTab(ts2);
		TabHost.TabSpec ts3 = vTabHost.newTabSpec(MainActivity.TAB_RETURN).setIndicator(MainActivity.TAB_RETURN);
		ts3.setContent(new Intent(this, MyAccount.class));
		vTabHost.addTab(ts3);
		TabHost.TabSpec ts4 = vTabHost.newTabSpec(MainActivity.TAB_HELP).setIndicator(MainActivity.TAB_HELP);
		ts4.setContent(new Intent(this, HelpActivity.class));
		vTabHost.addTab(ts4);
		//检查更新
		if(query_version != null){
			// Runs only when the launching intent carried a "Version" extra.
			UpdateManager up = new UpdateManager(this);
			up.checkUpdateInfo(query_version, 0);
		}
		// Opens the return tab when the access token is non-empty and the flag is "0"; setting the
		// flag to "1" makes later creations start on the home tab. Only the chosen button gets its
		// pressed background here.
		if(!"".equals(MyApplication.getInstance().getAccessToken()) && "0".equals(MyApplication.getInstance().getFlag())){
			MyApplication.getInstance().setAction("com.action.taobao");
			MyApplication.getInstance().setFlag("1");
			vTabHost.setCurrentTabByTag(MainActivity.TAB_RETURN);
			vReturnMoney.setBackgroundResource(R.drawable.main_bt3_down);
		}else{
			vTabHost.setCurrentTabByTag(MainActivity.TAB_HOME);
			vHome.setBackgroundResource(R.drawable.main_bt1_down);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case selects one tab by tag, gives its button the pressed background and the other
		// three the normal one, so exactly one button looks pressed.
		switch (v.getId()) {
		case R.id.home:
			vTabHost.setCurrentTabByTag(MainActivity.TAB_HOME);
			vHome.setBackgroundResource(R.drawable.main_bt1_down);
			vCollect.setBackgroundResource(R.drawable.main_bt2_normal);
			vReturnMoney.setBackgroundResource(R.drawable.main_bt3_normal);
			vHelp.setBackgroundResource(R.drawable.main_bt4_normal);
			break;
		case R.id.collect:
			vTabHost.setCurrentTabByTag(MainActivity.TAB_COLLECT);
			vHome.setBackgroundResource(R.drawable.main_bt1_normal);
			vCollect.setBackgroundResource(R.drawable.main_bt2_down);
			vReturnMoney.setBackgroundResource(R.drawable.main_bt3_normal);
			vHelp.setBackgroundResource(R.drawable.main_bt4_normal);
			break;
		case R.id.return_money:
			vTabHost.setCurrentTabByTag(MainActivity.TAB_RETURN);
			vHome.setBackgroundResource(R.drawable.main_bt1_normal);
			vCollect.setBackgroundResource(R.drawable.main_bt2_normal);
			vReturnMoney.setBackgroundResource(R.drawable.main_bt3_down);
			vHelp.setBackgroundResource(R.drawable.main_bt4_normal);
			break;
		case R.id.help:
			vTabHost.setCurrentTabByTag(MainActivity.TAB_HELP);
			vHome.setBackgroundResource(R.drawable.main_bt1_normal);
			vCollect.setBackgroundResource(R.drawable.main_bt2_normal);
			vReturnMoney.setBackgroundResource(R.drawable.main_bt3_normal);
			vHelp.setBackgroundResource(R.drawable.main_bt4_down);
			break;
		default:
			break;
		}
	}
	
	/*按返回键时提示是否退出*/
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event of a back press opens the confirm dialog; confirming finishes
		// this activity and ends the process with System.exit(0).
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			UIHelper.MsgBox(this, "提示", "你确认要退出五指淘？", new SimpleCallback() {
				@Override
				public void exec() {
					MainActivity.this.finish();
					System.exit(0);
				}
			});
        }
        // Returns true for both the down and up events of the back key, so the default back
        // handling never closes the tabs; other keys go to the superclass.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

}
