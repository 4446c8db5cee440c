/*
 * Builds three dialogs: a confirm box that runs a callback on its positive button, a login prompt
 * that opens Login or Register or runs the callback to carry on, and a prompt that reads a goods
 * id and opens SearchById with it. Each dialog is shown as soon as it is built, and the Context
 * has to be an Activity for an AlertDialog to display.
 */
package com.fentezo.wuzhitao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galderel.taobao.activitys.android.Login;
import com.galderel.taobao.activitys.android.R;
import com.galderel.taobao.activitys.android.Register;
import com.galderel.taobao.activitys.android.SearchById;

/**
 * 公用的对话框
 */
public class UIHelper {

	/**
	 * 确认对话框,确定后执行callback
	 */
	public static void MsgBox(Context context, String title, String msg, final SimpleCallback callback) {
		// Cancel has a null listener, so it only closes the dialog and the callback does not run.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.exec();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 未登录时提示登录、注册或者直接继续
	 */
	public static void MsgBoxIslogin(final Context context, final SimpleCallback callback) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有登录,登录后购物才能获得返现")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opening Login or Register does not run the callback, so the action
						// waiting on this prompt is not carried on by the dialog.
						context.startActivity(new Intent(context, Login.class));
					}
				}).setNeutralButton("注册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, Register.class));
					}
				}).setNegativeButton("随便看看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only this button runs the callback, letting the user go on without
						// logging in.
						callback.exec();
					}
				}).show();
	}

	/**
	 * 输入商品id搜索
	 */
	public static void SearchMsgBox(final Context context) {
		View view = View.inflate(context, R.layout.searchbyid_dialog, null);
		final EditText vIdNum = (EditText) view.findViewById(R.id.idnum);
		new AlertDialog.Builder(context).setTitle("输id搜索").setView(view)
				.setPositiveButton("搜索", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// trim drops surrounding spaces, so input made only of spaces counts as
						// empty.
						String numId = vIdNum.getText().toString().trim();
						// An empty id shows a toast, but the dialog still closes because
						// AlertDialog buttons dismiss it after the click.
						if ("".equals(numId)) {
							Toast.makeText(context, "请输入商品id!", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context, SearchById.class);
							intent.putExtra("NumID", numId);
							context.startActivity(intent);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
