/*
 * A no-argument action that UIHelper runs when the user picks the continuing button of a dialog.
 */
package com.fentezo.wuzhitao.util;

/**
 * 对话框确认后执行的回调
 */
public interface SimpleCallback {
	void exec();
}
