package com.tallavel.livewallpaper.settingcommon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallavel.livewallpaper.R;

/**
 * 对话框构造器, 交给系统的 AlertDialog 显示。
 * create(100, n) 为消息对话框, create(300, n) 为列表对话框; n = 1 只有确定按钮, n = 2 取消 + 确定。
 */
public class NDialog {

    /** 消息对话框 */
    public static final int CONFIRM = 100;
    /** 列表对话框 */
    public static final int CHOICE = 300;

    private Context context;

    //列表
    private String[] items = new String[0];
    private int itemGravity = Gravity.CENTER;
    private int itemColor = Color.BLACK;
    private int itemHeigh = 48;
    private int itemSize = 16;
    private ListAdapter adapter;
    private boolean hasDivider = true;
    private int dividerHeigh = 1;
    private int dividerColor = Color.LTGRAY;

    //标题和内容
    private String title;
    private int titleColor = Color.BLACK;
    private int titleSize = 20;
    private boolean titleCenter;
    private String message;
    private int messageColor = Color.DKGRAY;
    private int messageSize = 16;
    private boolean messageCenter;

    //按钮
    private String negativeButtonText;
    private String positiveButtonText;
    private int positiveTextColor;
    private boolean buttonCenter;
    private int buttonSize = 14;

    private OnChoiceListener onChoiceListener;
    private OnConfirmListener onConfirmListener;

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public NDialog setItemGravity(int itemGravity) {
        this.itemGravity = itemGravity;
        return this;
    }

    public NDialog setItemColor(int itemColor) {
        this.itemColor = itemColor;
        return this;
    }

    public NDialog setItemHeigh(int itemHeigh) {
        this.itemHeigh = itemHeigh;
        return this;
    }

    public NDialog setItemSize(int itemSize) {
        this.itemSize = itemSize;
        return this;
    }

    /**
     * 自定义列表适配器, 为 null 时用 items
     */
    public NDialog setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public NDialog setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
        return this;
    }

    public NDialog setDividerHeigh(int dividerHeigh) {
        this.dividerHeigh = dividerHeigh;
        return this;
    }

    public NDialog setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public NDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NDialog setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public NDialog setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public NDialog setTitleCenter(boolean titleCenter) {
        this.titleCenter = titleCenter;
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

    public NDialog setMessageCenter(boolean messageCenter) {
        this.messageCenter = messageCenter;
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

    public NDialog setButtonCenter(boolean buttonCenter) {
        this.buttonCenter = buttonCenter;
        return this;
    }

    public NDialog setButtonSize(int buttonSize) {
        this.buttonSize = buttonSize;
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
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            int padding = dp(20);
            titleView.setPadding(padding, padding, padding, 0);
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(titleSize);
            titleView.setGravity(titleCenter ? Gravity.CENTER : Gravity.START);
            builder.setCustomTitle(titleView);
        }
        if (type == CHOICE) {
            final ListAdapter listAdapter = adapter != null ? adapter : new ArrayAdapter<String>(context, 0, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView itemView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                    itemView.setMinHeight(dp(itemHeigh));
                    itemView.setPadding(dp(20), 0, dp(20), 0);
                    itemView.setGravity(itemGravity | Gravity.CENTER_VERTICAL);
                    itemView.setTextColor(itemColor);
                    itemView.setTextSize(itemSize);
                    itemView.setText(getItem(position));
                    return itemView;
                }
            };
            builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onChoiceListener != null) {
                        onChoiceListener.onClick(String.valueOf(listAdapter.getItem(which)), which);
                    }
                }
            });
        } else {
            builder.setMessage(message);
        }

        //确定为 1, 取消为 0
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
                }
            }
        };
        builder.setPositiveButton(positiveButtonText != null ? positiveButtonText : context.getString(R.string.ndialog_confirm), buttonListener);
        if (buttons == 2) {
            builder.setNegativeButton(negativeButtonText != null ? negativeButtonText : context.getString(R.string.cancel), buttonListener);
        }

        final AlertDialog dialog = builder.create();
        //控件在显示后才存在, 这时再设置字号、颜色和分割线
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setTextColor(messageColor);
                    messageView.setTextSize(messageSize);
                    messageView.setGravity(messageCenter ? Gravity.CENTER : Gravity.START);
                }
                ListView listView = dialog.getListView();
                if (listView != null) {
                    if (hasDivider) {
                        listView.setDivider(new ColorDrawable(dividerColor));
                        listView.setDividerHeight(dividerHeigh);
                    } else {
                        listView.setDivider(null);
                    }
                }
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positive.setTextSize(buttonSize);
                negative.setTextSize(buttonSize);
                if (positiveTextColor != 0) {
                    positive.setTextColor(positiveTextColor);
                }
                if (buttonCenter && positive.getParent() instanceof LinearLayout) {
                    ((LinearLayout) positive.getParent()).setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });
        return dialog;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnChoiceListener {
        void onClick(String item, int which);
    }

    public interface OnConfirmListener {
        /**
         * @param which 1 确定, 0 取消
         */
        void onClick(int which);
    }
}
