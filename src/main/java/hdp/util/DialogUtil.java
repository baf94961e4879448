/*
 * Builds dialogs through CustomDialogBuilder in the CustomDialog style; every overload resolves or
 * defaults its arguments and then calls the six-argument String version, which does the building.
 */
package hdp.util;

import android.app.Dialog;
import android.content.Context;

import mitevik.com.R;

import hdp.widget.CustomDialogBuilder;
import hdp.widget.OnDialogListener;

public class DialogUtil {
	public static Dialog getDialog(Context context, String content, String txtOk, OnDialogListener dialogListener){
		return getDialog(context, null, content, txtOk,null,dialogListener);
	}
	public static Dialog getDialog(Context context, String title, String content, String txtOk, OnDialogListener dialogListener){
		return getDialog(context, title, content, txtOk,null,dialogListener);
	}
	/**
	 * A titleId of 0 or less gives a null title, but msgId, okId and cancelId are always looked
	 * up, so they must be valid string resources.
	 */
	public static Dialog getDialog(Context context,int titleId, int msgId, int okId, int cancelId,OnDialogListener dialogListener){
		String title = titleId > 0 ? context.getString(titleId) : null;
		String content = context.getString(msgId);
		String TextOk = context.getString(okId);
		String TextCancel = context.getString(cancelId);
		return getDialog(context, title, content, TextOk,TextCancel,dialogListener);
	}
	
	/**
	 * One-button variant: the title and the cancel text are both passed as null.
	 */
	public static Dialog getDialog(Context context,int msgId, int okId,OnDialogListener dialogListener){
		String content = context.getString(msgId);
		String TextOk = context.getString(okId);
		return getDialog(context, null, content, TextOk,null,dialogListener);
	}
	public static Dialog getDialog(Context context,int titleId,int msgId, int okId,OnDialogListener dialogListener){
		String title = titleId > 0 ? context.getString(titleId) : null;
		String content = context.getString(msgId);
		String TextOk = context.getString(okId);
		return getDialog(context, title, content, TextOk,null,dialogListener);
	}

	/**
	 * The builder receives null for any title or second-button text that the overloads above leave
	 * out; the dialog listener is passed on unchanged.
	 */
	public static Dialog getDialog(Context context, String title,
			String content, String txtOk,String textCancel, OnDialogListener dialogListener) {
		return new CustomDialogBuilder().setStyle(R.style.CustomDialog).setTitle(title).setTextBtn1(txtOk)
		.setTextBtn2(textCancel).setContent(content).setDialogListener(dialogListener).create(context);
		
	}
}
