/*
 * Wraps an AlertDialog whose custom layout offers a title, a message and up to two text buttons.
 * The constructor shows the dialog at once and then installs the layout and looks up its views, so
 * the setters work from construction on. A click on a button reports LEFT_CLICK or RIGHT_CLICK,
 * plus the number stored by setTag, to the OnAlertClick listener and then dismisses the dialog.
 * show with a positive delay also dismisses it automatically after that many milliseconds.
 */
package com.renlalix.qiannianguo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UiComfrimDialog implements View.OnClickListener {
    private AlertDialog alertDialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView txtLeft;
    private TextView txtRight;
    private LinearLayout linControl;
    private OnAlertClick onAlertClick;
    private View viewDivied;
    /**
     * Distinct negative codes that onClick passes as position, telling the listener which button
     * was pressed.
     */
    public static final int RIGHT_CLICK = -2;
    public static final int LEFT_CLICK = -1;

    public UiComfrimDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // default AlertDialog content, and the findViewById calls below find its views.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.ui_comfirmdialog);
        // The width becomes the full screen width in pixels, and the height keeps the window's
        // current value.
        window.setLayout(CommonUtil.getScreenWidth(context), window.getAttributes().height);
        // 设置透明度
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtTitle = window.findViewById(R.id.txtTitle);
        txtMsg = window.findViewById(R.id.txtMsg);
        txtLeft = window.findViewById(R.id.txtLeft);
        txtLeft.setOnClickListener(this);
        txtRight = window.findViewById(R.id.txtRight);
        txtRight.setOnClickListener(this);
        window.setGravity(Gravity.CENTER);
        // 设置返回键取消
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        linControl = window.findViewById(R.id.linControl);
        viewDivied = window.findViewById(R.id.viewDivied);
    }

    public void setCancelable(boolean flag) {
        alertDialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        alertDialog.setCanceledOnTouchOutside(flag);
    }

    public void setTitle(int strId) {
        // A negative resource id hides the title instead of setting text.
        if (strId < 0) {
            txtTitle.setVisibility(View.GONE);
            return;
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(strId);
        }
    }

    public void setTitle(String title) {
        // A null, blank, "null" or "NULL" title hides the title view. MainActivity passes "", so
        // its dialogs show no title.
        if (CommonUtil.isTypeEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }
    }

    public void setRightTextColor(int color) {
        txtRight.setTextColor(color);
    }

    public void setLeftTextColor(int color) {
        txtLeft.setTextColor(color);
    }

    public void setMsg(String msg) {
        txtMsg.setText(msg);
    }

    public void setTitleGravity(int gravity) {
        txtTitle.setGravity(gravity);
    }

    /**
     * An empty text hides that button and the divider, and when both texts are empty the whole
     * control row is hidden. Example: ("", "确定") leaves only the right button, with no divider.
     */
    public void setControl(String leftText, String rightText) {
        boolean leftNulled = false;
        boolean rightNulled = false;
        if (CommonUtil.isEmpty(leftText)) {
            viewDivied.setVisibility(View.GONE);
            txtLeft.setVisibility(View.GONE);
            leftNulled = true;
        } else {
            txtLeft.setVisibility(View.VISIBLE);
            txtLeft.setText(leftText);
        }

        if (CommonUtil.isEmpty(rightText)) {
            viewDivied.setVisibility(View.GONE);
            txtRight.setVisibility(View.GONE);
            rightNulled = true;
        } else {
            txtRight.setVisibility(View.VISIBLE);
            txtRight.setText(rightText);
        }
        if (leftNulled && rightNulled) {
            linControl.setVisibility(View.GONE);
        }
    }

    public void setTxtLeft(String leftStr) {
        txtLeft.setText(leftStr);
    }

    /**
     * Reads back the number stored on the title by setTag. It returns -1 when no tag was set or
     * the tag is not a base-10 integer, since the exception is swallowed.
     */
    private int getSourceTag() {
        int tags = -1;
        try {
            tags = Integer.parseInt(txtTitle.getTag().toString(), 10);
        } catch (Exception e) {
        }
        return tags;
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.txtLeft) {
            if (onAlertClick != null) {
                onAlertClick.onItemClick(LEFT_CLICK, getSourceTag());
            }

        } else if (clickId == R.id.txtRight) {
            if (onAlertClick != null) {
                onAlertClick.onItemClick(RIGHT_CLICK, getSourceTag());
            }
        }
        // The dialog closes after a button click even when no listener is set.
        dismiss();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public void show() {
        // -1 means the dialog is not dismissed automatically.
        show(-1);
    }

    public void show(int delayMiils) {
        alertDialog.show();
        // A positive delay posts message 1, and the handler then dismisses the dialog. The dismiss
        // listener removes that message, so it is not left queued when the dialog closes sooner.
        if (delayMiils > 0) {
            handler.sendEmptyMessageDelayed(1, delayMiils);
            setDismissDelayHandlerCancel();
        }


    }

    private void setDismissDelayHandlerCancel() {
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeMessages(1);
            }
        });

    }

    public void setOnAlertClick(OnAlertClick onAlertClick) {
        this.onAlertClick = onAlertClick;
    }

    public interface OnAlertClick {
        void onItemClick(int position, int tag);
    }

    public void setTag(int tag) {
        txtTitle.setTag(tag);
    }

    /**
     * Any message dismisses the dialog, and exceptions thrown by dismiss are swallowed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                dismiss();
            } catch (Exception e) {
            }
        }
    };

}
