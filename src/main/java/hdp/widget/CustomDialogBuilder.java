/*
 * Builds a non-cancelable message dialog from stored settings. Setters save a value and, once
 * create has inflated a view, also push that value into the most recent dialog's view. create
 * inflates a fresh layout each time, applies every stored value, and sizes the window. It also
 * wires both buttons to one click handler, which dismisses the dialog and reports OK or CANCEL to
 * the listener.
 */
package hdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import mitevik.com.R;

import hdp.util.DensityUtil;

/**
 * 提示框
 *
 */
public class CustomDialogBuilder {

    /**
     * Passed as the theme argument of the Dialog constructor. It is -1 unless setStyle is called.
     */
    private int style = -1;
    private String title;
    private String content;
    private String textBtn1;
    private String textBtn2;
    private View dialogView;
    /**
     * Only values above 0 make the progress bar visible at create time.
     */
    private int progress;
    private OnDialogListener dialogListener;


    public CustomDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public CustomDialogBuilder setTextBtn1(String textBtn1) {
        this.textBtn1 = textBtn1;
        // Before create only the text is stored. After create, null hides the button, but non-null
        // text is not applied to the live view; it appears on the next create.
        if (dialogView != null && textBtn1 == null) {
            Button btn1 = (Button) dialogView.findViewById(R.id.btn_ok);
            btn1.setVisibility(View.GONE);
        }
        return this;
    }

    public CustomDialogBuilder setTextBtn2(String textBtn2) {
        this.textBtn2 = textBtn2;
        if (dialogView != null && textBtn2 == null) {
            Button btn2 = (Button) dialogView.findViewById(R.id.btn_cancel);
            btn2.setVisibility(View.GONE);
        }
        return this;
    }

    public CustomDialogBuilder setTitle(String title) {
        this.title = title;
        if (dialogView != null) {
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }
        return this;
    }

    public CustomDialogBuilder setContent(String content) {
        this.content = content;
        // Unlike create, a live update always makes the text view visible, even for null content.
        if (dialogView != null) {
            TextView info = (TextView) dialogView.findViewById(R.id.text_info);
            info.setVisibility(View.VISIBLE);
            info.setText(content);
        }
        return this;
    }

    public CustomDialogBuilder setProgress(int progress) {
        this.progress = progress;
        // The live path sets no maximum, so the bar keeps 100 only if create saw a positive
        // progress; otherwise it keeps the layout's own maximum.
        if (dialogView != null) {
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
        return this;
    }

    public CustomDialogBuilder setDialogListener(
            OnDialogListener dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    public Dialog create(Context context) {
        // Each call inflates a new view and overwrites dialogView, so setters called afterwards
        // update only the latest dialog.
        return init(context);
    }

    private Dialog init(Context context) {
        // dialogView
        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog, null);

        // info
        TextView info = (TextView) dialogView.findViewById(R.id.text_info);
        if (content != null) {
            info.setVisibility(View.VISIBLE);
            info.setText(content);
        } else {
            info.setVisibility(View.GONE);
        }
        if (title != null) {
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }
        if (progress > 0) {
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(progress);
        }

        final Button bnt1 = (Button) dialogView.findViewById(R.id.btn_ok);
        final Button btn2 = (Button) dialogView.findViewById(R.id.btn_cancel);
        // Focusable in touch mode lets either button hold focus for key navigation as well as
        // touch.
        bnt1.setFocusable(true);
        bnt1.setFocusableInTouchMode(true);
        btn2.setFocusable(true);
        btn2.setFocusableInTouchMode(true);
        if (textBtn1 != null) {
            bnt1.setVisibility(View.VISIBLE);
            bnt1.setText(textBtn1);
        } else {
            bnt1.setVisibility(View.GONE);
        }
        if (textBtn2 != null) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(textBtn2);
            // When the second button is shown it takes the initial focus, so a confirm key on open
            // hits cancel rather than OK.
            btn2.requestFocus();
        } else {
            btn2.setVisibility(View.GONE);
        }

        // dialog
        final Dialog dialog = new Dialog(context, style);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 单击事件
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Dismiss runs first, so the listener receives an already closed dialog. With no
                // listener, a click only closes it.
                if (CustomDialogBuilder.this.dialogListener != null) {
                    // Any view id other than btn_ok is reported as CANCEL.
                    int whichButton = v.getId() == R.id.btn_ok ? OnDialogListener.OK
                            : OnDialogListener.CANCEL;
                    CustomDialogBuilder.this.dialogListener.onHandle(dialog,
                            whichButton);
                }
            }
        };
        bnt1.setOnClickListener(btnClickListener);
        btn2.setOnClickListener(btnClickListener);

        // With cancel disabled, neither the back key nor an outside touch closes the dialog; only
        // the buttons do.
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        // Width is 45% of the screen width. For example, 1920 px gives 864 px.
        lp.width = (int) (DensityUtil.ScreenWidth(context) * 0.45F);
        dialogWindow.setAttributes(lp);

        return dialog;
    }

}
