/*
 * Shows the account screen: login state, user name, points and a four-entry menu, with sign-in,
 * logout and gift-exchange actions. Network calls run on background threads, which pass results as
 * Bundle strings under "Result" to a Handler on the main thread. The Handler picks a branch by
 * message.what: 1 for a user-info reply, 2 for a failed login, 4 for sign-in and 5 for a cash-out
 * result. Login state lives in the MyApplication singleton, where an empty IMEI or token means
 * logged out. onCreate must build progressDialog before the login methods run, because they call
 * show() on it at once.
 */
package com.galderel.taobao.activitys.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.adapter.HomeAdapter;
import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.UserInfo;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.DES;
import com.fentezo.wuzhitao.util.SimpleCallback;
import com.fentezo.wuzhitao.util.UIHelper;
import com.fentezo.wuzhitao.util.Xmlpull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
@SuppressLint("HandlerLeak")
public class MyAccount extends Activity {

	private Button vLogin;
	/**
	 * Sign-in button, shown only while logged in; its click sends the "userSignIn" request.
	 */
	private Button vLoginOn;
	private Button vLoginOut;
	private ListView vListView;
	private TextView vUserName;
	private TextView vPoint;
	/**
	 * Sign-in hint layer; showAlert sets its visibility from the seen flag in MyApplication.
	 */
	private LinearLayout vQiandao_layout;
	private Button vGiftExchange;

	/**
	 * Must stay the same length as imgs: init pairs the two arrays by index and reads imgs[i] for
	 * each i in names.
	 */
	private String[] names = { "我的返现", "累计提现", "我的积分", "兑换明细" };
	private int[] imgs = { R.drawable.account_1, R.drawable.account_2, R.drawable.account_3, R.drawable.account_4 };
	/**
	 * Rows for HomeAdapter; init builds one map with keys "Name" and "Img" for each menu entry.
	 */
	private List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

	/**
	 * Shared by every request path and dismissed by the handler when a reply arrives;
	 * setCancelable(false) keeps it up until that message comes.
	 */
	private Dialog progressDialog;
	/**
	 * Runs on the main thread, so it is the only place these background results touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message code, so even a failure reply closes the dialog.
			progressDialog.dismiss();
			String result = msg.getData().getString("Result");
			// Xmlpull.getResult parses the user-info reply; a null from it is treated as a failed
			// fetch and logs the user out locally.
			if (msg.what == 1) {
				UserInfo userInfo = Xmlpull.getResult(result);
				if (userInfo == null) {
					Toast.makeText(MyAccount.this, "网络异常,获取用户信息失败,请重新登录!", Toast.LENGTH_SHORT).show();
					clearUserInfo();
				} else {
					showAlert();
					vLogin.setVisibility(View.GONE);
					vLoginOn.setVisibility(View.VISIBLE);
					vLoginOut.setVisibility(View.VISIBLE);
					// Chooses the name to show by the stored login action; any action other than
					// this one falls back to the nick name.
					if ("com.action.5zhitao".equals(MyApplication.getInstance().getAction())) {
						vUserName.setText(MyApplication.getInstance().getUserName());
					} else {
						vUserName.setText(MyApplication.getInstance().getTaoBaoUserNick());
					}
					// Fills the points text, which the gift-exchange URL later reads back as
					// "leftpoints".
					vPoint.setText(userInfo.getPoint());
				}
			} else if (msg.what == 2) {
				clearUserInfo();
				Toast.makeText(MyAccount.this, "更新个人信息失败,请重新登录!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				// A null result comes from a failed request or from the click handler's catch,
				// which sends an empty message 4 without data.
				if (result == null) {
					Toast.makeText(MyAccount.this, "网络异常,签到失败!", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("code");
						// Code "1" means sign-in worked: both login paths run again to reload
						// points, and the toast shows the server's "points" field. Code "5" means
						// already signed in today; any other code or a JSON error gives the
						// generic error toast.
						if ("1".equals(code)) {
							loginBy5ZhiTao();
							loginByTaoBao();
							Toast.makeText(MyAccount.this, object.getString("points"), Toast.LENGTH_SHORT).show();
						} else if ("5".equals(code)) {
							Toast.makeText(MyAccount.this, "已经已签到过!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyAccount.this, "签到出错,请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MyAccount.this, "签到出错,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 5) {
				// Only the exact string "ok" counts as success, and success reloads the user info
				// through both login paths.
				if ("ok".equals(result)) {
					loginBy5ZhiTao();
					loginByTaoBao();
				} else {
					Toast.makeText(MyAccount.this, "提现失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Refreshes the user info when the "com.fentezo.wuzhitao.userinfo" broadcast arrives, without
	 * redoing the login step, using the IMEI already stored.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(MyAccount.this, "正在刷新个人信息...", Toast.LENGTH_SHORT).show();
			new Thread() {
				public void run() {
					super.run();
					Map<String, String> map = new HashMap<String, String>();
					map.put("imei", MyApplication.getInstance().getIMEI());
					map.put("method", "userInfo");
					try {
						DES des = new DES();
						String sec = des.wrapperParameter(map);
						// The wrapped parameters travel as the single sec query value, the same
						// form every request here uses.
						String result = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/api?sec=" + sec, null);
						Message message = handler.obtainMessage();
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("Result", result);
						message.setData(bundle);
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myaccount);
		vLogin = (Button) findViewById(R.id.login);
		vLoginOn = (Button) findViewById(R.id.loginon);
		vLoginOut = (Button) findViewById(R.id.loginout);
		vListView = (ListView) findViewById(R.id.lv);
		vUserName = (TextView) findViewById(R.id.usercount);
		vPoint = (TextView) findViewById(R.id.yupoint);
		vQiandao_layout = (LinearLayout) findViewById(R.id.alertlog);
		vGiftExchange = (Button) findViewById(R.id.giftexchange);
		// Listeners are attached before the adapter is set and before any request starts, so early
		// taps already have handlers.
		configActions();
		registerBroadCast();
		init();
		// The dialog body comes from a custom layout, and its text is set here once for all
		// refresh requests.
		View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView progressText = (TextView) view.findViewById(R.id.dialog_progressText);
		progressText.setText("刷新个人信息...");
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setCancelable(false);
		progressDialog.setContentView(view);
		// Both login methods are called, but each checks its own conditions, so at most one of
		// them usually starts a request.
		loginBy5ZhiTao();
		loginByTaoBao();
	}

	/**
	 * 控制显示签到提示层
	 */
	private void showAlert() {
		// Once the user has touched the hint layer, the seen flag keeps it hidden on later
		// refreshes.
		if (MyApplication.getInstance().isQiandaoAlertSeen()) {
			vQiandao_layout.setVisibility(View.GONE);
		} else {
			vQiandao_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 5直淘登录方式
	 */
	private void loginBy5ZhiTao() {
		// Runs only with a non-empty token and the matching action. The autoLogin reply gives a
		// new IMEI and token, and the second request fetches user info with that IMEI. A null
		// reply, a code other than "1" or any exception sends message 2.
		if (!"".equals(MyApplication.getInstance().getToken()) && "com.action.5zhitao".equals(MyApplication.getInstance().getAction())) {
			progressDialog.show();
			new Thread() {
				public void run() {
					super.run();
					try {
						// 自动登录获取IMEI、TOKEN
						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", MyApplication.getInstance().getUserName());
						map.put("token", MyApplication.getInstance().getToken());
						map.put("method", "autoLogin");
						DES des = new DES();
						String sec = des.wrapperParameter(map);
						// Both IMEI and token are stored before the user-info call, because map2
						// reads the IMEI back from MyApplication.
						String autoresult = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/api?sec=" + sec, null);
						if (autoresult == null) {
							Message message = handler.obtainMessage();
							message.what = 2;
							handler.sendMessage(message);
						} else {
							JSONObject object = new JSONObject(autoresult);
							String code = object.getString("code");
							// Example: a reply with code "1", imei "A" and token "B" stores both,
							// then sends the user-info result as message 1.
							if ("1".equals(code)) {
								String imei = object.getString("imei");
								String token = object.getString("token");
								MyApplication.getInstance().setIMEI(imei);
								MyApplication.getInstance().setToken(token);
								Map<String, String> map2 = new HashMap<String, String>();
								map2.put("imei", MyApplication.getInstance().getIMEI());
								map2.put("method", "userInfo");
								DES des2 = new DES();
								String userinfosec = des2.wrapperParameter(map2);
								String result = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/api?sec=" + userinfosec, null);
								Message message = handler.obtainMessage();
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("Result", result);
								message.setData(bundle);
								handler.sendMessage(message);
							} else {
								Message message = handler.obtainMessage();
								message.what = 2;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				};
			}.start();
		} else if (!"".equals(MyApplication.getInstance().getToken()) && "com.action.taobao".equals(MyApplication.getInstance().getAction())) {
			// Same two-step flow as above, but it calls "newUserAutoLogin" on the callapi
			// endpoint; the user-info step still uses the api endpoint.
			progressDialog.show();
			new Thread() {
				public void run() {
					super.run();
					try {
						// 自动登录获取IMEI、TOKEN
						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", MyApplication.getInstance().getUserName());
						map.put("token", MyApplication.getInstance().getToken());
						map.put("method", "newUserAutoLogin");
						DES des = new DES();
						String sec = des.wrapperParameter(map);
						String autoresult = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/callapi?sec=" + sec, null);
						if (autoresult == null) {
							Message message = handler.obtainMessage();
							message.what = 2;
							handler.sendMessage(message);
						} else {
							JSONObject object = new JSONObject(autoresult);
							String code = object.getString("code");
							if ("1".equals(code)) {
								String imei = object.getString("imei");
								String token = object.getString("token");
								MyApplication.getInstance().setIMEI(imei);
								MyApplication.getInstance().setToken(token);
								Map<String, String> map2 = new HashMap<String, String>();
								map2.put("imei", MyApplication.getInstance().getIMEI());
								map2.put("method", "userInfo");
								DES des2 = new DES();
								String userinfosec = des2.wrapperParameter(map2);
								String result = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/api?sec=" + userinfosec, null);
								Message message = handler.obtainMessage();
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("Result", result);
								message.setData(bundle);
								handler.sendMessage(message);
							} else {
								Message message = handler.obtainMessage();
								message.what = 2;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				};
			}.start();
		}
	}

	/**
	 * 淘宝登录方式
	 */
	private void loginByTaoBao() {
		// Runs only when an access token exists and the flag is "1". Clearing the flag first makes
		// one flag value start at most one "newUserLogin" request. Later calls, such as the
		// refresh after sign-in, skip this path until the flag is set to "1" again.
		if (!"".equals(MyApplication.getInstance().getAccessToken()) && "1".equals(MyApplication.getInstance().getFlag())) {
			MyApplication.getInstance().setFlag("");
			progressDialog.show();
			// 调用新用户登录接口
			new Thread() {
				public void run() {
					super.run();
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", MyApplication.getInstance().getTaoBaoUserNick());
						map.put("userId", MyApplication.getInstance().getTaoBaoUserId());
						map.put("userType", "1");
						map.put("equipmentType", "3");
						map.put("ad", MyApplication.getInstance().getProvince());
						map.put("loc", MyApplication.getInstance().getCity());
						map.put("dloc", MyApplication.getInstance().getArea());
						map.put("method", "newUserLogin");
						DES des = new DES();
						String sec = des.wrapperParameter(map);
						// Sends the nick name, user id and the province, city and area stored in
						// MyApplication to register or log in the user.
						String newresult = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/callapi?sec=" + sec, null);
						if (newresult == null) {
							Message message = handler.obtainMessage();
							message.what = 2;
							handler.sendMessage(message);
						} else {
							JSONObject object = new JSONObject(newresult);
							String code = object.getString("code");
							if ("1".equals(code)) {
								String imei = object.getString("imei");
								String token = object.getString("token");
								// This path also stores the server's userName, unlike the
								// auto-login paths, which keep the one they sent.
								String username = object.getString("userName");
								MyApplication.getInstance().setIMEI(imei);
								MyApplication.getInstance().setToken(token);
								MyApplication.getInstance().setUserName(username);
								Map<String, String> map2 = new HashMap<String, String>();
								map2.put("imei", MyApplication.getInstance().getIMEI());
								map2.put("method", "userInfo");
								DES des2 = new DES();
								String userinfosec = des2.wrapperParameter(map2);
								String result = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/api?sec=" + userinfosec, null);
								Message message = handler.obtainMessage();
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("Result", result);
								message.setData(bundle);
								handler.sendMessage(message);
							} else {
								Message message = handler.obtainMessage();
								message.what = 2;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}

	/**
	 * 事件处理
	 */
	private void configActions() {
		// 跳转登录
		vLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MyAccount.this, Login.class);
				startActivity(intent);
			}
		});

		// 签到
		vLoginOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The dialog is shown before the parameters are wrapped; on a wrapping error the
				// catch sends message 4, whose handler dismisses it.
				progressDialog.show();
				Map<String, String> map = new HashMap<String, String>();
				map.put("imei", MyApplication.getInstance().getIMEI());
				map.put("method", "userSignIn");
				try {
					DES des = new DES();
					// The wrapping happens on the main thread; only the HTTP call moves to the
					// thread, so sec must be final to be captured there.
					final String sec = des.wrapperParameter(map);
					new Thread() {
						@Override
						public void run() {
							super.run();
							String result = HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/jfapi?sec=" + sec, null);
							Message message = handler.obtainMessage();
							message.what = 4;
							Bundle bundle = new Bundle();
							bundle.putString("Result", result);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		});

		// 退出
		vLoginOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Asks for confirmation first; clearUserInfo runs only from the callback.
				UIHelper.MsgBox(MyAccount.this, "提示", "注销将清空用户本地信息,是否注销", new SimpleCallback() {
					@Override
					public void exec() {
						clearUserInfo();
					}
				});
			}
		});

		// 跳转到相应
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// An empty IMEI means not logged in, so every row is blocked until login.
				// Positions 0 to 3 match the order of names.
				if ("".equals(MyApplication.getInstance().getIMEI())) {
					Toast.makeText(MyAccount.this, "请先登录!", Toast.LENGTH_SHORT).show();
				} else if (arg2 == 0) {
					Intent intent = new Intent(MyAccount.this, MyReturnList.class);
					startActivity(intent);
				} else if (arg2 == 1) {
					Intent intent = new Intent(MyAccount.this, MyTiXianList.class);
					startActivity(intent);
				} else if (arg2 == 2) {
					Intent intent = new Intent(MyAccount.this, MyPointList.class);
					startActivity(intent);
				} else if (arg2 == 3) {
					Intent intent = new Intent(MyAccount.this, MyExchangeDetail.class);
					startActivity(intent);
				}
			}
		});

		// 签到提示层
		vQiandao_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so it still goes on to other
				// handlers while the layer hides.
				MyApplication.getInstance().setQiandaoAlertSeen(true);
				vQiandao_layout.setVisibility(View.GONE);
				return false;
			}
		});
		
		//礼品兑换
		vGiftExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same empty-IMEI test as the menu decides whether the user may open the
				// exchange page.
				if("".equals(MyApplication.getInstance().getIMEI())){
					Toast.makeText(MyAccount.this, "要先登录才能兑换,亲!", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(MyAccount.this,ADWebView.class);
					// The UpdateUserInfo extra is passed to ADWebView along with the URL.
					intent.putExtra("UpdateUserInfo", true);
					// The URL carries the IMEI and the points text currently shown, so the page
					// sees the value last loaded into vPoint.
					intent.putExtra("Url", "http://www.shop.example/listMGift.do?giftImei="+MyApplication.getInstance().getIMEI()+"&leftpoints="+vPoint.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化资源
	 */
	private void init() {
		// Runs once from onCreate; calling it again would add rows a second time, because maps is
		// never cleared.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", names[i]);
			map.put("Img", imgs[i]);
			maps.add(map);
		}
		HomeAdapter adapter = new HomeAdapter(maps, this);
		vListView.setAdapter(adapter);
	}

	/**
	 * 注销登录清空信息
	 */
	private void clearUserInfo() {
		// Empty strings are the logged-out value that the checks elsewhere test for, such as
		// getToken() and getIMEI() against "".
		MyApplication.getInstance().setIMEI("");
		MyApplication.getInstance().setToken("");
		MyApplication.getInstance().setUserName("");
		MyApplication.getInstance().setTaoBaoUserId("");
		MyApplication.getInstance().setAccessToken("");
		MyApplication.getInstance().setTaoBaoUserNick("");
		MyApplication.getInstance().setMobileToken("");
		// Clearing the action also makes both login branches fail their action checks until a new
		// login sets it.
		MyApplication.getInstance().setAction("");
		vUserName.setText("尊敬的用户");
		vPoint.setText("0.0");
		// Views return to the logged-out state: only the login button is shown, and the name and
		// points show default text.
		vLogin.setVisibility(View.VISIBLE);
		vLoginOn.setVisibility(View.GONE);
		vLoginOut.setVisibility(View.GONE);
	}

	/**
	 * 注册广播控制
	 */
	private void registerBroadCast() {
		// Only this action is accepted; the receiver must stay registered until onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fentezo.wuzhitao.userinfo");
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadCast in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(myReceiver);
	}

}
