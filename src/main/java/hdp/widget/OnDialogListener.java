/*
 * Callback for CustomDialogBuilder buttons; which is OK (1) or CANCEL (2).
 */
package hdp.widget;

import android.app.Dialog;

public interface OnDialogListener {
	public static final int OK = 1;
	public static final int CANCEL = 2;
	public void onHandle(Dialog dialog, int which);
}
