/*
 * Collects a title, a message or item list, button texts, colors and two listeners through
 * chainable setters, then create builds a platform AlertDialog from them. create reads the fields
 * when it is called, so every setter must run before it. A list tap goes to OnChoiceListener with
 * the item text and index, and a button tap goes to OnConfirmListener as 1 or 0. Message size and
 * color and the positive button color are applied in an OnShowListener once the dialog's views
 * exist.
 */
package com.tallavel.livewallpaper.settingcommon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tallavel.livewallpaper.R;

/**
 * 对话框构造器, 交给系统的 AlertDialog 显示。
 * create(100, n) 为消息对话框, create(300, n) 为列表对话框; n = 1 只有确定按钮, n = 2 取消 + 确定。
 */
public class NDialog {

    private Context context;
    private String[] items;
    private String title;
    private String message;
    private int messageColor;
    /**
     * Passed to TextView.setTextSize, which reads a plain number as sp; 16 unless setMessageSize
     * changes it.
     */
    private int messageSize = 16;
    private String negativeButtonText;
    private String positiveButtonText;
    /**
     * Stays 0 until set, and create treats 0 as keeping the system button color.
     */
    private int positiveTextColor;
    /**
     * Called on each list item tap; create wires it only for type 300.
     */
    private OnChoiceListener onChoiceListener;
    /**
     * Optional: when null, button taps still close the dialog but report nothing.
     */
    private OnConfirmListener onConfirmListener;

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    //标题、列表项、分割线、按钮字号、适配器和居中都用系统样式, 以下设置只为链式调用保留
    public NDialog setItemGravity(int itemGravity) {
        return this;
    }

    public NDialog setItemColor(int itemColor) {
        return this;
    }

    public NDialog setItemHeigh(int itemHeigh) {
        return this;
    }

    public NDialog setItemSize(int itemSize) {
        return this;
    }

    public NDialog setAdapter(ListAdapter adapter) {
        return this;
    }

    public NDialog setTitleCenter(boolean titleCenter) {
        return this;
    }

    public NDialog setTitleSize(int titleSize) {
        return this;
    }

    public NDialog setTitleColor(int titleColor) {
        return this;
    }

    public NDialog setMessageCenter(boolean messageCenter) {
        return this;
    }

    public NDialog setButtonCenter(boolean buttonCenter) {
        return this;
    }

    public NDialog setButtonSize(int buttonSize) {
        return this;
    }

    public NDialog setDividerColor(int dividerColor) {
        return this;
    }

    public NDialog setDividerHeigh(int dividerHeigh) {
        return this;
    }

    public NDialog setHasDivider(boolean hasDivider) {
        return this;
    }

    public NDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NDialog setMessageColor(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    public NDialog setMessageSize(int messageSize) {
        this.messageSize = messageSize;
        return this;
    }

    public NDialog setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    public NDialog setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    public NDialog setPositiveTextColor(int positiveTextColor) {
        this.positiveTextColor = positiveTextColor;
        return this;
    }

    public NDialog setOnChoiceListener(OnChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
        return this;
    }

    public NDialog setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    /**
     * @param type    100 消息对话框, 300 列表对话框
     * @param buttons 1 只有确定按钮, 2 取消 + 确定
     */
    public AlertDialog create(int type, int buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        // Only 300 builds a list; any other type, not just 100, takes the message branch.
        if (type == 300) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The platform closes the dialog on an item tap, and which indexes items, so a
                    // tap on the third entry passes items[2] and 2.
                    onChoiceListener.onClick(items[which], which);
                }
            });
        } else {
            builder.setMessage(message);
        }
        //确定为 1, 取消为 0
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener: BUTTON_POSITIVE becomes 1 and the negative
                // button becomes 0, so callers never see the platform constants.
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
                }
            }
        };
        // A null text falls back to a string resource, so the positive button is present for every
        // buttons value.
        builder.setPositiveButton(positiveButtonText != null ? positiveButtonText : context.getString(R.string.ndialog_confirm), buttonListener);
        // Any value other than 2, including 0, leaves only the positive button.
        if (buttons == 2) {
            builder.setNegativeButton(negativeButtonText != null ? negativeButtonText : context.getString(R.string.cancel), buttonListener);
        }
        final AlertDialog dialog = builder.create();
        //控件在显示后才存在, 这时再设置消息的字号、颜色和确定按钮的颜色
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                //列表对话框没有消息控件
                TextView messageView = dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setTextColor(messageColor);
                    messageView.setTextSize(messageSize);
                }
                // Because 0 means unset here, a color whose int value is 0 cannot be applied to
                // the button.
                if (positiveTextColor != 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveTextColor);
                }
            }
        });
        // The dialog is returned unshown; the OnShowListener above runs when the caller shows it.
        return dialog;
    }

    /**
     * Receives the tapped item's text and its index in the array given to setItems.
     */
    public interface OnChoiceListener {
        void onClick(String item, int which);
    }

    public interface OnConfirmListener {
        //which: 1 确定, 0 取消
        void onClick(int which);
    }
}
