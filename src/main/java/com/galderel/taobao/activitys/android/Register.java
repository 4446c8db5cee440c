/*
 * Collects the registration form, validates it on the main thread and sends the accepted fields to
 * the server as one wrapped query value. The wrapping is done by DES.wrapperParameter, and the
 * request runs on a background thread. Every outcome of a submit posts a message with what set to
 * 1 to handler, which closes the progress dialog and then acts on the response code. On success it
 * stores the returned imei and token plus the user name in MyApplication, sends a broadcast and
 * calls MyApplication's exit().
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.DES;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Register extends Activity {

	private Button vBack;
	private Button vRegister;
	private EditText vUserName;
	private EditText vRecommendAccount;
	private EditText vPwd;
	private EditText vConfirmPwd;
	private EditText vMobile;
	private EditText vAlipay;
	/**
	 * Built in onCreate and made non-cancelable, so only the dismiss in handler closes it once a
	 * submit has shown it.
	 */
	private Dialog progressDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.register);
		// Registers this activity with MyApplication, whose exit() is called after a successful
		// registration.
		MyApplication.getInstance().addActivity(this);
		vBack = (Button)this.findViewById(R.id.back);
		vRegister = (Button)this.findViewById(R.id.register);
		vUserName = (EditText)this.findViewById(R.id.username);
		vRecommendAccount = (EditText)this.findViewById(R.id.recommendaccount);
		vPwd = (EditText)this.findViewById(R.id.pwd);
		vConfirmPwd = (EditText)this.findViewById(R.id.confirmpwd);
		vMobile = (EditText)this.findViewById(R.id.mobile);
		vAlipay = (EditText)this.findViewById(R.id.alipay);
		configActions();
		//设置加载进度条的属性
		View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView text = (TextView) view.findViewById(R.id.dialog_progressText);
		text.setText("正在提交中...");
		progressDialog = new Dialog(this, R.style.dialog);
		// The user cannot back out of the dialog, so every submit path must end in a handler
		// message.
		progressDialog.setCancelable(false);
		progressDialog.setContentView(view);
	}
	
	private void configActions(){
		//返回按钮的事件处理
		 vBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Register.this.finish();				
			}
			 
		 });
		 vRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure is shown, so a blank user
				// name never reaches the length check.
				if("".equals(vUserName.getText().toString().trim())){
					Toast.makeText(Register.this, "账号不能为空", Toast.LENGTH_SHORT).show();
				}else if(vUserName.getText().toString().trim().length() < 6){
					Toast.makeText(Register.this, "请输入最少6位的账号", Toast.LENGTH_SHORT).show();
				}else if("".equals(vPwd.getText().toString().trim())){
					Toast.makeText(Register.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(vConfirmPwd.getText().toString().trim())){
					Toast.makeText(Register.this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(!vPwd.getText().toString().trim().equals(vConfirmPwd.getText().toString().trim())){
					Toast.makeText(Register.this, "两次输入的密码不一样", Toast.LENGTH_SHORT).show();
				}else if(!"".equals(vMobile.getText().toString().trim()) && vMobile.getText().toString().trim().length() != 11){
					Toast.makeText(Register.this, "请填入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else{
					// Shown before the request starts; the thread or the catch below always sends
					// a message that dismisses it.
					progressDialog.show();
					Map<String,String> map = new HashMap<String,String>();
					map.put("userName", vUserName.getText().toString().trim());
					map.put("password", vPwd.getText().toString().trim());
					// Optional fields go into the map only when non-empty, so the server gets no
					// key at all rather than an empty value.
					if(!"".equals(vRecommendAccount.getText().toString().trim())){
						map.put("invitor", vRecommendAccount.getText().toString().trim());
					}
					if(!"".equals(vMobile.getText().toString().trim())){
						map.put("mobile", vMobile.getText().toString().trim());
					}
					if(!"".equals(vAlipay.getText().toString().trim())){
						map.put("alipay", vAlipay.getText().toString().trim());
					}
					// The method name travels inside the same map, so it is wrapped together with
					// the user data.
					map.put("method", "userRegedit");
					try {
						DES des = new DES();  
						// Declared final so the anonymous thread can capture it; the wrapped
						// string is appended to the query as it is.
						final String sec = des.wrapperParameter(map);
						Thread thread = new Thread(){

							@Override
							public void run() {
								super.run();
								// Runs off the main thread; a null result reaches the handler as a
								// missing Result and is reported as a network error.
								String result = HttpConnectionUtil.getJson("http://www.api-host.example/ROOT1207/api?sec=" + sec,null);
							    //创建消息
						        Message message = handler.obtainMessage();
						        message.what = 1;
						        //用来存储数据
						        Bundle bundle = new Bundle();
						        bundle.putString("Result", result);
						        message.setData(bundle);
						        //发送
						        handler.sendMessage(message);
							}							
						};
						thread.start();
						
					}
					catch (Exception e) {
						// If wrapping throws, an empty message (no Result) still goes out, so the
						// dialog is dismissed and the network-error toast appears.
						handler.sendEmptyMessage(1);
					}
				}
				
			}
		});
		
		
	}
	
	//创建Handler
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 执行父类的方法
				super.handleMessage(msg);
				// This Handler is created during activity construction on the main thread, so this
				// method runs there, where dialog and toast calls are allowed.
				progressDialog.dismiss();
				String result = msg.getData().getString("Result");
				if (result == null) {
					Toast.makeText(Register.this, "网络异常!",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing code key throws, and the catch below turns it into the generic
						// failure toast.
						String code = jsonObject.getString("code");
						// Code "1" is success, "3" means the name is taken, "5" means the invitor
						// does not exist, and anything else gets the generic failure message.
						if("1".equals(code)){
							String imei = jsonObject.getString("imei");
							String token = jsonObject.getString("token");
							MyApplication.getInstance().setAction("com.action.5zhitao");
							MyApplication.getInstance().setIMEI(imei);
							MyApplication.getInstance().setToken(token);
							// The user name is read again from the field at response time, not
							// taken from the submitted map.
							MyApplication.getInstance().setUserName(vUserName.getText().toString().trim());
							Intent welcomeIntent = new Intent("com.fentezo.wuzhitao.userinfo");
			             	Register.this.sendBroadcast(welcomeIntent);
							MyApplication.getInstance().exit();
						}else if("3".equals(code)){
							Toast.makeText(Register.this, "该用户名已注册!",Toast.LENGTH_SHORT).show();
						}else if("5".equals(code)){
							Toast.makeText(Register.this, "推荐人不存在!",Toast.LENGTH_SHORT).show();							
						}else{
							Toast.makeText(Register.this, "注册失败,请稍后再试!",Toast.LENGTH_SHORT).show();	  
						}
					} catch (Exception e) {
						Toast.makeText(Register.this, "注册失败,请稍后再试!",Toast.LENGTH_SHORT).show();
					}
				}
		    }
	};

}
