/*
 * Login screen with two routes. The account form checks that both fields are non-empty and shows a
 * progress dialog. It then packs the user name, password and method into one string with
 * DES().wrapperParameter and requests it as the sec parameter on a worker thread. handler reads
 * the JSON reply: a code of "1" stores the returned imei and token with the user name in
 * MyApplication, sends the userinfo broadcast, and closes the screen. The other button starts
 * platform authorization through client and closes both this screen and the main tab screen.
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
import com.taobao.top.android.TopAndroidClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	
	private Button vCancel;
	private Button vLogin;
	private Button vRegister;
	private Button vTaoBaoLogin;
	private EditText vUserName;
	private EditText vPwd;
	private TopAndroidClient client;
	private Dialog progressDialog;
	
	{
		// Instance initializer, so client exists before onCreate wires the button that calls
		// authorize.
		client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		vCancel = (Button)findViewById(R.id.cancel);
		vLogin = (Button)findViewById(R.id.login);
		vRegister = (Button)findViewById(R.id.register);
		vTaoBaoLogin = (Button)findViewById(R.id.taobaologin);
		vUserName = (EditText)findViewById(R.id.username);
		vPwd = (EditText)findViewById(R.id.pwd);
		this.configActions();
		// The dialog is built once and reused; handler dismisses it for every reply, and the
		// worker only reports back while the dialog is still showing.
		View dialogView = View.inflate(this, R.layout.custom_dialog, null);
		TextView dialog_progressText = (TextView)dialogView.findViewById(R.id.dialog_progressText);
		dialog_progressText.setText("正在登录中...");
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(dialogView);
	}
	
	private void configActions(){
		vCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Login.this.finish();
			}
		});
		
		vRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, Register.class);
				startActivity(i);
			}
		});
		
		vLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(vUserName.getText().toString().trim())){
					Toast.makeText(Login.this, "账号不能为空!", Toast.LENGTH_SHORT).show();
				}else if("".equals(vPwd.getText().toString().trim())){
					Toast.makeText(Login.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
				}else{
					progressDialog.show();
					Map<String, String> entity = new HashMap<String, String>();
					entity.put("userName", vUserName.getText().toString().trim());
					entity.put("password", vPwd.getText().toString().trim());
					entity.put("method", "userLogin");
					try {
						final String sec = new DES().wrapperParameter(entity);
						new Thread(){
							public void run() {
								super.run();
								String result = HttpConnectionUtil.getJson("http://www.store.example/ROOT1207/api?sec="+sec, null);
								// If the dialog was closed before the reply arrived, the result is
								// dropped and no message is posted.
								if(progressDialog.isShowing()){
									Message message = handler.obtainMessage();
									message.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("Result", result);
									message.setData(bundle);
									handler.sendMessage(message);
								}
							};
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		
		vTaoBaoLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				client.authorize(Login.this);
				Login.this.finish();
				// Uses the static MainActivity.instance, which is set in MainActivity.onCreate.
				MainActivity.instance.finish();
			}
		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismisses the dialog first so it closes on every outcome. A null result, or a reply
			// that is not valid JSON or lacks a required key, gives the network-error toast; any
			// code other than "1" gives the wrong-credentials toast.
			progressDialog.dismiss();
			String result = msg.getData().getString("Result");
			if(result == null){
				Toast.makeText(Login.this, "网络异常!", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObj = new JSONObject(result);
					String code = jsonObj.getString("code");
					if("1".equals(code)){
						String imei = jsonObj.getString("imei");
						String token = jsonObj.getString("token");
						MyApplication.getInstance().setIMEI(imei);
						MyApplication.getInstance().setToken(token);
						MyApplication.getInstance().setAction("com.action.5zhitao");
						MyApplication.getInstance().setUserName(vUserName.getText().toString().trim());
						Intent i = new Intent("com.fentezo.wuzhitao.userinfo");
						sendBroadcast(i);
						Login.this.finish();
					}else{
						Toast.makeText(Login.this, "账号或者密码错误!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Login.this, "网络异常!", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}; 
}
