/*
 * Builds and shows the app's modal dialogs. Each static method inflates a layout, fills its views
 * from the arguments, wraps the view in a Dialog with the order_dialog style, displays it through
 * show(), and then wires taps to one of the nested callback interfaces. When a callback is given,
 * most buttons do not close the dialog themselves; they pass the Dialog to the callback, which
 * decides whether and when to dismiss it. List dialogs place a vertical RecyclerView with a
 * selection adapter in the layout, and most of them block confirm with a toast until a row is
 * chosen. Three reminder dialogs are limited to once a day through timestamps stored with SPUtils,
 * and the sign-in list dialog keeps its select-all state in a static field.
 */
package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.GroupBean;
import com.gallerel.xiyijiang.bean.LogsBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WLListDetialBean;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.GetGoodsByStoreListActivity;
import com.gallerel.xiyijiang.widget.MoneyEditText;
import com.gallerel.xiyijiang.widget.adapter.BeanRecyclerAdapter;
import com.gallerel.xiyijiang.widget.adapter.DjqRecyclerAdapter;
import com.gallerel.xiyijiang.widget.adapter.GrouRecyclerAdapter;
import com.gallerel.xiyijiang.widget.adapter.RecyclerAdapter;
import com.gallerel.xiyijiang.widget.adapter.RecyclerLiuZhuanAdapter;
import com.gallerel.xiyijiang.widget.adapter.RecyclerWuLiuAdapter;
import com.gallerel.xiyijiang.widget.adapter.ShopRecyclerAdapter;
import com.gallerel.xiyijiang.widget.adapter.SinginRecyclerAdapter;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 公共对话框工具类
 **/

public class DialogUtils {

    /**
     * Message text for showShopValueDialog. Inside showMsgBalanceDialog a local variable with the
     * same name hides this field, so that method shows its own count-based text instead.
     */
    private static final String contentText = "您的短信/微信通知方式因为余额不足无法及时通知顾客，为了门店更好的用户体验，建议充值开通顾客通知。";

    /**
     * Row-tap callback handed to GrouRecyclerAdapter by showGroupListDialog. The position it
     * receives is forwarded unchanged to MyDialogIdInterface.determine as the chosen group index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion );
    }

    /**
     * 文本提示窗口
     *
     * @param mContext 上下文
     * @param title    标题
     * @param butText  按钮文字
     * @param content  内容
     */
    public static void showTextDialog(Activity mContext, String title, String butText, String content) {
        // Delegates with a null callback, so the single button takes the dismiss branch and simply
        // closes the dialog.
        showTextDialog(mContext, title, butText, content, null);
    }

    /**
     * 无按钮文本提示窗口
     *
     * @param mContext         上下文
     * @param content          内容
     * @param mMyDialogInterface 事件接口
     */
    public static void showNoButtonTextDialog(Activity mContext, String content, MyDialogInterface mMyDialogInterface) {
        // This layout has no title and no buttons. The close icon is the only way to act on it,
        // apart from the back key and outside taps, which keep their defaults here.
        View view = mContext.getLayoutInflater().inflate(R.layout.nobutton_text_utils_dialog, null);
        TextView dialog_tv_text = view.findViewById(R.id.dialog_tv_text);
        ImageView iv_close = view.findViewById(R.id.iv_close);

        dialog_tv_text.setText(content);
        // Every dialog in this class uses the order_dialog style. Any size or background not set
        // explicitly below comes from that style and from the layout.
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        // A transparent window background lets the layout draw its own shape. With MATCH_PARENT
        // width and WRAP_CONTENT height, the dialog spans the screen width and grows with its
        // content. These attribute edits happen before show, so they are already in place when the
        // window is first added.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        show(mContext, dialog);

        // With a callback, the close icon calls determine and leaves dismissing to the callback.
        // Without a callback, it dismisses the dialog directly.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }

        });
    }

    /**
     * 文本提示窗口
     *
     * @param mContext         上下文
     * @param title            标题
     * @param butText          按钮文字
     * @param content          内容
     * @param mMyDialogInterface 事件接口
     */
    public static void showTextDialog(Activity mContext, String title, String butText, String content, final MyDialogInterface mMyDialogInterface) {
        // No window attributes or background are changed here. Size and background therefore come
        // only from the order_dialog style and the text_utils_dialog layout.
        View view = mContext.getLayoutInflater().inflate(R.layout.text_utils_dialog, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        dialog_title.setText(title);
        dialog_content.setText(content);
        dialog_but.setText(butText);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);

        // Same confirm pattern used throughout the class: a non-null callback receives the dialog,
        // and a null callback leads to a plain dismiss.
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }

        });
    }
    /**
     * 设置性别弹窗
     *
     * @param mContext         上下文
     * @param mMyDialogInterface 事件接口
     */
    public static void showSexDialog(Activity mContext, final MyDialogInterface mMyDialogInterface) {
        // Two-choice dialog with no confirm/cancel semantics. The choice is encoded in which
        // callback method fires.
        View view = mContext.getLayoutInflater().inflate(R.layout.sex_utils_dialog, null);
        TextView tvMan = (TextView) view.findViewById(R.id.tvMan);
        TextView tvWoman = (TextView) view.findViewById(R.id.tvWoman);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Taps outside the dialog do not close it. The back key still can, because setCancelable
        // is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        show(mContext, dialog);
        // tvMan maps to determine and tvWoman maps to cancel. Callers read the choice from which
        // method was called. Neither listener checks for null, so a callback is required.
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.determine(dialog);
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });

    }

    /**
     * 确认/取消弹窗
     *
     * @param mContext         上下文
     * @param mMyDialogInterface 事件接口
     */
    public static void showAnsigDialog(Activity mContext, final MyDialogInterface mMyDialogInterface) {
        // Generic confirm/cancel dialog. The button labels come from the ansig_angnle layout,
        // because no text is set here.
        View view = mContext.getLayoutInflater().inflate(R.layout.ansig_angnle, null);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setCanceledOnTouchOutside(false);
        show(mContext, dialog);

        // Confirm falls back to a plain dismiss when there is no callback.
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }

        });
        // Cancel always calls the callback's cancel, so callers of this dialog supply a callback.
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });
    }

    /**
     * 标题+内容提示窗口 只有确认按钮
     *
     * @param mContext         上下文
     * @param title            标题
     * @param content          内容
     * @param mMyDialogInterface 事件接口
     */
    public static void showTitlContentMessageDialog(Activity mContext, String title, String content,
                                                    String butText, final MyDialogInterface mMyDialogInterface) {
        // Passes an empty cancel text and isVisible = false. As a result only dialog_but_only is
        // shown, labelled with butText, and cancel_but stays hidden.
        showTitlContentMessageDialog(mContext, title, content, "", butText, false, mMyDialogInterface);
    }

    /**
     * 标题+内容提示窗口
     *
     * @param mContext         上下文
     * @param title            标题
     * @param content          内容
     * @param cancelText       取消按钮文字
     * @param butText          按钮文字
     * @param mMyDialogInterface 事件接口
     */
    public static void showTitlContentMessageDialog(Activity mContext, String title, String content,
                                                    String cancelText, String butText, boolean isVisible, final MyDialogInterface mMyDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.message_title_content_utils_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        // ll_btn is the two-button row that holds cancel_but and dialog_but. It is shown or hidden
        // as a whole in the block below.
        LinearLayout ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);// 增加按钮
        TextView dialog_but_only = (TextView) view.findViewById(R.id.dialog_but_only);
        tv_title.setText(title);
        tv_content.setText(content);
        cancel_but.setText(cancelText);
        dialog_but.setText(butText);
        // isVisible chooses between two button layouts. With true, the two-button row is shown and
        // the single button is hidden. With false, the row is hidden and dialog_but_only is shown
        // with butText. Example: ("Delete?", "Sure?", "No", "Yes", true) gives a No/Yes pair,
        // while the short overload gives one "Yes" button.
        if (isVisible) {
            ll_btn.setVisibility(View.VISIBLE);
            dialog_but_only.setVisibility(View.GONE);
        } else {
            dialog_but_only.setVisibility(View.VISIBLE);
            dialog_but_only.setText(butText);
            ll_btn.setVisibility(View.GONE);
        }
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Outside taps are ignored, while the back key can still cancel this dialog because
        // setCancelable is not called.
        dialog.setCanceledOnTouchOutside(false);
        show(mContext, dialog);

        // Both confirm buttons, the paired dialog_but and the single dialog_but_only, route the
        // same way: to determine, or to a plain dismiss without a callback.
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }

        });
        // Reachable only in two-button mode. It calls cancel without a null check, so that mode
        // needs a callback.
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 提示窗口
     *
     * @param mContext         上下文
     * @param imageId          图片id
     * @param content          内容
     * @param fail             错误
     * @param butText          按钮文字
     * @param mMyDialogInterface 回调接口
     */
    public static void showMessageDialog(Activity mContext, int imageId, String content, String fail,
                                         String butText, final MyDialogInterface mMyDialogInterface) {
        // Shortest form: empty cancel text, single-button mode, and the fail line colored with
        // R.color.color_F94342.
        showMessageDialog(mContext, imageId, content, fail, "", butText, false, mContext.getResources().getColor(R.color.color_F94342), mMyDialogInterface);
    }

    /**
     * 提示窗口
     *
     * @param mContext         上下文
     * @param imageId          图片id
     * @param content          内容
     * @param fail             错误
     * @param cancelText       取消按钮文字
     * @param butText          按钮文字
     * @param mMyDialogInterface 回调接口
     */
    public static void showMessageDialog(Activity mContext, int imageId, String content, String fail,
                                         String cancelText, String butText, boolean isVisible, final MyDialogInterface mMyDialogInterface) {
        // Keeps the caller's cancel text and button mode. It only fills in the default fail-line
        // color, color_F94342.
        showMessageDialog(mContext, imageId, content, fail, cancelText, butText, isVisible, mContext.getResources().getColor(R.color.color_F94342), mMyDialogInterface);
    }

    /**
     * 提示窗口
     *
     * @param mContext         上下文
     * @param imageId          图片id
     * @param content          内容
     * @param fail             错误
     * @param cancelText       取消按钮文字
     * @param butText          按钮文字
     * @param mMyDialogInterface 回调接口
     */
    public static void showMessageDialog(Activity mContext, int imageId, String content, String fail,
                                         String cancelText, String butText, boolean isVisible, int color, final MyDialogInterface mMyDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.message_utils_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        TextView dialog_fail = (TextView) view.findViewById(R.id.dialog_fail);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        LinearLayout ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);// 增加按钮
        TextView dialog_but_only = (TextView) view.findViewById(R.id.dialog_but_only);
        dialog_content.setText(content);
        dialog_fail.setText(fail);
        // The fail line takes the caller's color. The two shorter overloads always pass
        // color_F94342.
        dialog_fail.setTextColor(color);
        dialog_but.setText(butText);
        cancel_but.setText(cancelText);
        // The image is hidden only when all three conditions hold: fail is non-empty, fail starts
        // with "50", and imageId is R.mipmap.img_error. Example: fail "503" with img_error hides
        // the image. Fail "404", an empty fail, or any other image id shows imageId. The reminder
        // dialogs below pass an empty fail, so they keep the image.
        if (!StringUtils.isEmpty(fail)
                && fail.startsWith("50")
                && imageId == R.mipmap.img_error) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(imageId);
        }
        // Same single-versus-pair switch as in showTitlContentMessageDialog. Only the single
        // button receives butText here; the pair uses dialog_but's text, which is set above.
        if (isVisible) {
            ll_btn.setVisibility(View.VISIBLE);
            dialog_but_only.setVisibility(View.GONE);
        } else {
            dialog_but_only.setVisibility(View.VISIBLE);
            dialog_but_only.setText(butText);
            ll_btn.setVisibility(View.GONE);
        }
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Neither outside taps nor the back key close this dialog. Only the button handlers can
        // end it, so a button that leads to no dismiss leaves the dialog on screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        show(mContext, dialog);

        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }

        });
        // Only visible in two-button mode, and it calls cancel directly, so two-button callers
        // pass a callback.
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });
        // In single-button mode this is the only exit. It dismisses on its own when no callback
        // was given.
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 提示窗口
     *
     * @param mContext                上下文
     * @param imageId                 图片id
     * @param content                 内容
     * @param fail                    错误
     * @param cancelText              取消按钮文字
     * @param butText                 按钮文字
     * @param mySiginDialogInterface 回调接口
     */
    public static void showSiginMessageDialog(Activity mContext, int imageId, String content, String fail,
                                              String cancelText, String butText, final MySiginDialogInterface mySiginDialogInterface) {
        // Variant of the message dialog with a third action, tv_sign_edit. It has no single-button
        // mode and no image-hiding rule.
        View view = mContext.getLayoutInflater().inflate(R.layout.sigin_message_utils_dialog, null);
        ImageView image = view.findViewById(R.id.image);
        TextView dialog_content = view.findViewById(R.id.dialog_content);
        TextView dialog_fail = view.findViewById(R.id.dialog_fail);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        TextView tv_sign_edit = view.findViewById(R.id.tv_sign_edit);
        TextView cancel_but = view.findViewById(R.id.cancel_but);
        LinearLayout layout = view.findViewById(R.id.ll_btn);// 增加按钮
        image.setImageResource(imageId);
        dialog_content.setText(content);
        dialog_fail.setText(fail);
        dialog_but.setText(butText);
        cancel_but.setText(cancelText);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Like showMessageDialog, this dialog can only be closed by its buttons, because outside
        // taps and the back key are both disabled.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        show(mContext, dialog);

        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mySiginDialogInterface != null) {
                    mySiginDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }

        });
        // Cancel and the sign-edit action call the callback without a null check. Only confirm has
        // a dismiss fallback.
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySiginDialogInterface.cancel(dialog);
            }
        });
        // The third outcome goes to sigindetermine, which keeps it separate from both confirm and
        // cancel for the caller.
        tv_sign_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySiginDialogInterface.sigindetermine(dialog);
            }
        });
    }

    /**
     * 解绑微信弹窗
     *
     * @param mContext         上下文
     * @param mMyDialogInterface 事件接口
     */
    public static void showUnBindWxctivity(Activity mContext,
                                           final MyDialogInterface mMyDialogInterface) {
        // Both buttons pass the dialog to the callback. Neither dismisses on its own, so the
        // callback closes the dialog.
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        View view = mContext.getLayoutInflater().inflate(R.layout.un_bind_wx_dialog, null);
        TextView determine_but = (TextView) view.findViewById(R.id.determine_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        show(mContext, dialog);

        determine_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });

    }

    /**
     * 拨打电话
     *
     * @param mContext         上下文
     * @param phone            电话
     * @param mMyDialogInterface 事件接口
     */
    public static void showPhoneActivity(Activity mContext, String phone,
                                         final MyDialogInterface mMyDialogInterface) {
        // An empty hint makes the full overload show its built-in customer-service prompt.
        showPhoneActivity(mContext, phone, "", mMyDialogInterface);
    }

    /**
     * 拨打电话
     *
     * @param mContext         上下文
     * @param phone            电话
     * @param hint             提示文字
     * @param mMyDialogInterface 事件接口
     */
    public static void showPhoneActivity(Activity mContext, String phone,
                                         String hint, final MyDialogInterface mMyDialogInterface) {
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        View view = mContext.getLayoutInflater().inflate(R.layout.phone_dialog, null);
        TextView determine_but = (TextView) view.findViewById(R.id.determine_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        // TextUtils.isEmpty treats both null and "" as empty. Either one falls back to the fixed
        // prompt text below.
        if (!TextUtils.isEmpty(hint)) {
            tv_hint.setText(hint);
        } else {
            tv_hint.setText("请拨打上方客服电话，咨询APP相关业务！");
        }
        tv_phone.setText(phone);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        show(mContext, dialog);
        // The dialog only displays the number. Whether a call is placed is left entirely to the
        // determine callback, which also has to dismiss the dialog.
        determine_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });

    }

    /**
     * 提示窗口
     *
     * @param mContext         上下文
     * @param Title            标题
     * @param prompt           提示
     * @param determineText    确定按钮文字
     * @param cancelText       取消按钮文字
     * @param cancel           触摸窗口外是否取消窗口
     * @param mMyDialogInterface 事件接口
     */
    public static void showPromptDialog(Activity mContext, String Title, CharSequence prompt,
                                        String determineText, String cancelText, boolean cancel, final MyDialogInterface mMyDialogInterface) {
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        // The cancel flag only controls outside taps. The back key keeps the Dialog default and
        // can still close the dialog.
        dialog.setCanceledOnTouchOutside(cancel);
        View view = mContext.getLayoutInflater().inflate(R.layout.prompt_utils_dialog, null);
        TextView tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        TextView determine_but = (TextView) view.findViewById(R.id.determine_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        // prompt is a CharSequence, so it may carry ClickableSpans. LinkMovementMethod makes those
        // spans respond to taps instead of being plain styled text.
        tv_prompt.setMovementMethod(LinkMovementMethod.getInstance());
        tv_prompt.setText(prompt);
        determine_but.setText(determineText);
        cancel_but.setText(cancelText);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        show(mContext, dialog);
        // Both buttons always go to the callback, so every overload of showPromptDialog needs a
        // non-null one.
        determine_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });

    }

    /**
     * 提示窗口
     *
     * @param mContext         上下文
     * @param imageId          图片id
     * @param content          内容
     * @param fail             错误
     * @param cancelText       取消按钮文字
     * @param butText          按钮文字
     * @param isVisible        是否显示取消
     * @param mMyDialogInterface 回调接口
     */
    public static void showSendCodeDialog(Activity mContext, int imageId, String content, String fail,
                                          String cancelText, String butText, boolean isVisible, final MyDialogInterface mMyDialogInterface) {
        // Reuses message_utils_dialog, but unlike showMessageDialog it has no fail-line color, no
        // image-hiding rule, no window sizing, and no cancel flags.
        View view = mContext.getLayoutInflater().inflate(R.layout.message_utils_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        TextView dialog_fail = (TextView) view.findViewById(R.id.dialog_fail);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        LinearLayout ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);// 增加按钮
        TextView dialog_but_only = (TextView) view.findViewById(R.id.dialog_but_only);
        image.setImageResource(imageId);
        dialog_content.setText(content);
        dialog_fail.setText(fail);
        dialog_but.setText(butText);
        cancel_but.setText(cancelText);
        // In single-button mode dialog_but_only keeps the text from the layout, because butText is
        // only applied to dialog_but in the pair.
        if (isVisible) {
            ll_btn.setVisibility(View.VISIBLE);
            dialog_but_only.setVisibility(View.GONE);
        } else {
            dialog_but_only.setVisibility(View.VISIBLE);
            ll_btn.setVisibility(View.GONE);
        }
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);

        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialogInterface != null) {
                    mMyDialogInterface.determine(dialog);
                } else {
                    dialog.dismiss();
                }
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });
        // Here the single button reports through cancel, not determine. This differs from
        // showMessageDialog, so callers handle the one-button case in cancel.
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });
    }

    /**
     * WLListDetialBean:物流列表
     *
     * @param mContext                上下文
     * @param formatWaybillFlow       物流列表
     * @param myDialogIdInterface       回调接口
     */
    public static void showWuLiuDataListDialog(final Activity mContext, List<WLListDetialBean> formatWaybillFlow,
                                               final MyDialogIdInterface myDialogIdInterface) {
        // Display-only list of waybill entries rendered by RecyclerWuLiuAdapter. The close icon
        // dismisses the dialog directly.
        View view = mContext.getLayoutInflater().inflate(R.layout.list_stracking_dialog, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        //创建默认的线性LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerWuLiuAdapter adapter = new RecyclerWuLiuAdapter(mContext, formatWaybillFlow);
        recyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);

        // The attributes are edited after show and written back with setAttributes. That applies
        // the width, height and background to the window that is already visible.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 流转信息
     *
     * @param mContext         上下文
     * @param stuat              流转单类型
     * @param mDatas        列表数据
     * @param myDialogIdInterface 回调接口
     */
    public static void showLiuZhuanDataListDialog(final Activity mContext, int stuat, List<LogsBean> mDatas,
                                                  final MyDialogIdInterface myDialogIdInterface) {
        // stuat is forwarded to RecyclerLiuZhuanAdapter along with the rows. The dialog itself
        // does not branch on it.
        View view = mContext.getLayoutInflater().inflate(R.layout.list_liuzhuan_dialog, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        TextView dialog_but_only = (TextView) view.findViewById(R.id.dialog_but_only);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerLiuZhuanAdapter adapter = new RecyclerLiuZhuanAdapter(mContext, mDatas, stuat);
        recyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);

        // The only button dismisses directly, so no callback method fires when the dialog is
        // closed.
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        // Same post-show sizing as the waybill dialog: full width, content height, transparent
        // background, applied through setAttributes.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);
    }

    /**
     * 选择默认门店
     * @param mContext         上下文
     * @param mDatas           数据
     * @param content          内容
     * @param isLogin          是否登录
     * @param myDialogIdInterface 接口
     */
    public static void showShopDataListDialog(final Activity mContext, String[] mDatas ,String content, String shop,
                                              String hint, boolean isLogin, boolean isOnlyOne,
                                              final MyDialogIdInterface myDialogIdInterface) {
        // -1 means no row is preselected. The confirm handler treats -1 from the adapter as
        // nothing chosen.
        int selectShopPosition = -1;
        // Preselection happens only when isLogin is false and a saved ShopBean exists. The first
        // entry equal to the saved shop name is chosen. If there is no match, a one-entry list
        // preselects index 0. Example: {"A","B"} with saved "B" gives 1, saved "C" gives -1, and
        // {"A"} with saved "C" gives 0.
        if (!isLogin) {
            ShopBean shopBean = AppUtils.getShopBean(mContext);
            if (shopBean != null) {
                String shopName = shopBean.getShopName();
                boolean haseName = false;
                if (!TextUtils.isEmpty(shopName)) {
                    for (int i = 0; i < mDatas.length; i++) {
                        if (shopName.equals(mDatas[i])) {
                            selectShopPosition = i;
                            haseName = true;
                            break;
                        }
                    }
                }
                // This fallback also covers an empty saved name, because haseName stays false when
                // the loop is skipped.
                if (!haseName && mDatas.length == 1) {
                    selectShopPosition = 0;
                }
            }
        }
        View view = mContext.getLayoutInflater().inflate(R.layout.list_shop_dialog, null);
        TextView dialog_content = view.findViewById(R.id.dialog_content);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        TextView dialog_but_only = (TextView) view.findViewById(R.id.dialog_but_only);
        TextView dialog_but_cancle = view.findViewById(R.id.dialog_but_cancle);
        TextView tv_name = view.findViewById(R.id.tv_name);
        dialog_content.setText(content);
        tv_name.setText(shop);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        final ShopRecyclerAdapter adapter = new ShopRecyclerAdapter(mContext, mDatas, selectShopPosition);
        recyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        // The back button's label depends only on isOnlyOne: "取消" when true and "上一步" when false.
        if (isOnlyOne) {
            dialog_but_cancle.setText("取消");
        } else {
            dialog_but_cancle.setText("上一步");
        }
        // The button is hidden only when both isLogin and isOnlyOne are true. In that case confirm
        // becomes the only way to leave the dialog.
        if (isLogin && isOnlyOne) {
            dialog_but_cancle.setVisibility(View.GONE);
        } else {
            dialog_but_cancle.setVisibility(View.VISIBLE);
        }

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the caller's hint is shown as a toast and the dialog
                // stays open. Otherwise determine receives the adapter's index into mDatas.
                if(adapter.getSelectShopPosition()==-1){
                    Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                myDialogIdInterface.determine(dialog, adapter.getSelectShopPosition());
            }

        });
        dialog_but_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // No null check is made and no dismiss happens here, so the callback has to close
               // the dialog.
               myDialogIdInterface.cancel(dialog);
            }

        });
    }

    /**
     * 列表对话框
     *
     * @param mContext         上下文
     * @param mDatas             数据
     * @param content            提示
     * @param hint               选择提示
     * @param myDialogIdInterface 回调接口
     */
    public static void showDataListDialog(final Activity mContext, String[] mDatas ,String content, String hint,
                                          final MyDialogIdInterface myDialogIdInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.list_utils_dialog, null);
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        TextView dialog_but_only = (TextView) view.findViewById(R.id.dialog_but_only);
        dialog_content.setText(content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with -1, so no row is selected until the user picks one.
        final RecyclerAdapter adapter = new RecyclerAdapter(mContext, mDatas, -1);
        recyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The height is fixed at 450 dp, converted to pixels by DisplayUtils.dip2px. Longer lists
        // scroll inside the RecyclerView instead of growing the dialog.
        p.height = DisplayUtils.dip2px(mContext, 450);
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);
        // This dialog has no cancel button, so confirm with a valid selection is the only way to
        // reach the callback.
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter.getSelectPosition()==-1){
                    Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reported position is the index into mDatas, read from the adapter at the
                // moment of the tap.
                myDialogIdInterface.determine(dialog, adapter.getSelectPosition());
            }

        });
    }

    /**
     * 列表对话框
     *
     * @param mContext         上下文
     * @param listMap            数据
     * @param myDialogIdInterface 回调接口
     */
    public static void showDJQListDialog(final Activity mContext, Map<String,List<String>> listMap,
                                          final MyDialogInterface myDialogIdInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.list_djq_dialog, null);
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        TextView dialog_but_only = (TextView) view.findViewById(R.id.dialog_but_only);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The map's keys become the section array in keySet iteration order. That order is set by
        // the Map implementation the caller passes, for example insertion order for a
        // LinkedHashMap.
        Set<String> keySet = listMap.keySet();
        String arr[] = keySet.toArray(new String[keySet.size()]);
        DjqRecyclerAdapter adapter = new DjqRecyclerAdapter(mContext, listMap, arr);
        recyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = DisplayUtils.dip2px(mContext, 450);
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);
        // Confirm makes no selection check and reports through MyDialogInterface.determine with no
        // value. Whatever the adapter collected has to be read elsewhere.
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogIdInterface.determine(dialog);
            }

        });
    }

    /**
     * The select-all state is static. It is shared by every sign-in dialog and is reset each
     * time one opens, independent of the preset checks above.
     */
    private static boolean isCheckedAll = false;
    /**
     * 签收列表对话框
     *
     * @param mContext         上下文
     * @param code               编码
     * @param size               数量
     * @param mDatas             数据
     * @param myDialogSinGinInterface 回调接口
     */
    public static void showSiginListDialog(final Activity mContext, String code, String size, List<ClothesBean> mDatas,
                                           long orderNo,long createTime,
                                           final MyDialogSinGinInterface myDialogSinGinInterface) {
        // Reset on every open, so the first tap on select-all always checks every row. The
        // select-all icon starts from whatever the layout shows.
        isCheckedAll = false;
        // Rows with status 4 start unchecked and every other status starts checked. Example:
        // statuses [1, 4, 2] give [true, false, true]. The flags are written onto the caller's
        // ClothesBean objects, not onto copies.
        for (int i = 0; i < mDatas.size(); i++) {
            if(mDatas.get(i).getStatus()==4){
                mDatas.get(i).setChecked(false);
            }else{
                mDatas.get(i).setChecked(true);
            }
        }
        View view = mContext.getLayoutInflater().inflate(R.layout.list_sigin_dialog, null);
        LinearLayout ll_checkbox_all = view.findViewById(R.id.ll_checkbox_all);
        ImageView imgeview_all = view.findViewById(R.id.imgeview_all);
        RecyclerView recycler_view_sign = view.findViewById(R.id.recycler_view_sign);
        TextView dialog_but_only = view.findViewById(R.id.dialog_but_only);
        TextView tv_close = view.findViewById(R.id.tv_close);
        TextView tv_sign_edit = view.findViewById(R.id.tv_sign_edit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_view_sign.setLayoutManager(linearLayoutManager);
        // code, size, orderNo and createTime are passed through to SinginRecyclerAdapter for
        // display. The dialog logic only uses mDatas.
        final SinginRecyclerAdapter adapter = new SinginRecyclerAdapter(mContext, code, size, mDatas,orderNo,createTime);
        recycler_view_sign.setAdapter(adapter);
        ll_checkbox_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows isCheckedAll, not the current row flags. If rows were
                // unchecked one by one while isCheckedAll is false, the next tap still checks all
                // of them and sets the "xuanzhong" icon.
                if(!isCheckedAll){
                    imgeview_all.setImageResource(R.mipmap.xuanzhong);
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).setChecked(true);
                        // Called once per item inside the loop. The final state shown is the same
                        // as a single refresh after the loop.
                        adapter.notifyDataSetChanged();
                    }
                    isCheckedAll = true;
                }else{
                    imgeview_all.setImageResource(R.mipmap.buxuanzhong);
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).setChecked(false);
                        adapter.notifyDataSetChanged();
                    }
                    isCheckedAll = false;
                }

            }
        });
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Unlike the other list dialogs, this one fills the whole screen in both directions.
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);
        dialog_but_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one checked row is required. Otherwise a long toast is shown and the
                // dialog stays open.
                boolean canSure = false;
                for (int i = 0; i < mDatas.size(); i++) {
                    if(mDatas.get(i).isChecked){
                       canSure = true;
                       break;
                    }
                }
                if(!canSure){
                    ToastUtils.showLong("至少选择一件签收衣物");
                    return;
                }
                // selectDatas holds the same ClothesBean objects in their original list order.
                // Example: flags [true, false, true] pass items 0 and 2.
                List<ClothesBean>  selectDatas = new ArrayList<>();
                for (int i = 0; i < mDatas.size(); i++) {
                    if(mDatas.get(i).isChecked){
                        selectDatas.add(mDatas.get(i));
                    }
                }
                myDialogSinGinInterface.determine(dialog, selectDatas);
            }

        });
        // Applies the same validation and selection as confirm, but reports through
        // sinGindetermine so the caller can tell the two actions apart.
        tv_sign_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canSure = false;
                for (int i = 0; i < mDatas.size(); i++) {
                    if(mDatas.get(i).isChecked){
                        canSure = true;
                        break;
                    }
                }
                if(!canSure){
                    ToastUtils.showLong("至少选择一件签收衣物");
                    return;
                }
                List<ClothesBean>  selectDatas = new ArrayList<>();
                for (int i = 0; i < mDatas.size(); i++) {
                    if(mDatas.get(i).isChecked){
                        selectDatas.add(mDatas.get(i));
                    }
                }
                myDialogSinGinInterface.sinGindetermine(dialog, selectDatas);
            }

        });
        // Close reports through cancel and does not dismiss, so the callback closes the dialog.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogSinGinInterface.cancel(dialog);
            }
        });
    }

    /**
     * 列表对话框
     *
     * @param mContext         上下文
     * @param mDatas              数据列表
     * @param mMyDialogInterface 回调接口
     */
    public static <T> void showDataBeanListDialog(final Activity mContext, List<T> mDatas, String content, final MyDialogIdInterface mMyDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.list_bean_utils_dialog, null);
        TextView dialog_content = view.findViewById(R.id.dialog_content);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        dialog_content.setText(content);
        TextView cancel_but = view.findViewById(R.id.cancel_but);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Works for any row type T. BeanRecyclerAdapter starts with -1, so confirm is blocked
        // until a row is picked.
        final BeanRecyclerAdapter adapter = new BeanRecyclerAdapter(mContext, mDatas, -1);
        recyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Fixed 450 dp height, the same as showDataListDialog, applied after show with
        // setAttributes.
        p.height = DisplayUtils.dip2px(mContext, 450);
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls the callback without dismissing.
                mMyDialogInterface.cancel(dialog);
            }
        });
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in showDataListDialog, confirm is blocked with the content toast until a row
                // is chosen, so determine never receives -1.
                if(adapter.getSelectPosition()==-1){
                    Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
                    return;
                }
                mMyDialogInterface.determine(dialog, adapter.getSelectPosition());
            }
        });
    }

    /**
     * 分组列表对话框
     *
     * @param mContext         上下文
     * @param mDatas              分组列表
     * @param mMyDialogInterface 回调接口
     */
    public static void showGroupListDialog(final Activity mContext, List<GroupBean.GroupsDTO> mDatas, final MyDialogIdInterface mMyDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.list_group_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayout ll_btn = view.findViewById(R.id.ll_btn);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //垂直方向的线性布局
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // GrouRecyclerAdapter receives the group list. Its row taps arrive through the
        // OnItemClickListener set below.
        final GrouRecyclerAdapter adapter = new GrouRecyclerAdapter(mContext, mDatas);
        recyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = DisplayUtils.dip2px(mContext, 450);
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(p);
        // A row tap confirms immediately with that position. There is no separate confirm button
        // or selection state.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                mMyDialogInterface.determine(dialog,postion);
            }
        });
        // The whole ll_btn container acts as the cancel control.
        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDialogInterface.cancel(dialog);
            }
        });

    }

    /**
     * 折扣、再减款输入对话框
     *
     * @param mContext                  上下文
     * @param title                  标题
     * @param isZj                      再减还是折扣
     * @param zjMoney                   可再减的金额
     * @param myEditTextDialogInterface 事件接口
     */
    public static void showPaySelecDialog(Activity mContext, String title,
                                          boolean isZj, String zjMoney,
                                          final MyEditTextDialogInterface myEditTextDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.text_pay_select, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        EditText content = (EditText) view.findViewById(R.id.content);
        // isZj chooses the mode. In amount mode the user enters a further deduction limited by
        // zjMoney; in rate mode the user enters a two-digit discount.
        if (isZj) {
            content.setHint("输入再扣减的金额，比如11.7");
        } else {
            content.setHint("输入折扣率，比如5折请输入50");
        }
        // In rate mode only digits can be typed. In amount mode a decimal point is also accepted.
        // Other characters are rejected by the key listener before the watcher runs.
        if (!isZj) {// 添加数字限制
            content.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else {
            content.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }
        // An empty title keeps the title text from the layout.
        if (!TextUtils.isEmpty(title)) {
            dialog_title.setText(title);
        }
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);

        // Each correction below calls setText, which triggers this watcher again with the
        // shortened text. The checks therefore repeat until the text passes.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String total = s.toString();
                if (isZj) {
                    // In amount mode both the typed text and zjMoney go through
                    // AmountUtils.changeY2FLong and are compared as Long values.
                    Long tLong = AmountUtils.changeY2FLong(total);
                    Long zlong = AmountUtils.changeY2FLong(zjMoney);
                    // Text that AmountUtils.isNumber rejects loses its last character and a toast
                    // is shown. An empty field skips this check.
                    if (!TextUtils.isEmpty(total) && !AmountUtils.isNumber(total)) {
                        ToastUtils.showLong("金额输入错误");
                        content.setText(total.substring(0, total.length() - 1));
                        content.setSelection(content.length());
                    } else if (!TextUtils.isEmpty(total) && total.length() > 0 && tLong.compareTo(zlong) > 0) {
                        content.setText(total.substring(0, total.length() - 1));
                        content.setSelection(content.length());
                        ToastUtils.showLong("再减金额不能大于结算金额");
                    } else if (total.equals("0.00")) {
                        content.setText(total.substring(0, total.length() - 1));
                        content.setSelection(content.length());
                    }
                } else {
                    // Rates longer than two digits lose the last digit. Example: typing "100"
                    // becomes "10" with the 100% toast. A lone "0" is cleared, so a rate cannot
                    // start with 0 when typed.
                    if (total.length() > 2) {
                        content.setText(total.substring(0, total.length() - 1));
                        content.setSelection(content.length());
                        ToastUtils.showLong("折扣比例不能超过100%");
                    } else if (total.length() == 1 && TextUtils.equals(total.substring(0, 1), "0")) {
                        content.setText(null);
                    }
                }
            }
        });

        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads and trims the field on confirm. The watcher only corrects text while it
                // changes, so confirm checks again.
                String trim = content.getText().toString().trim();
                if (isZj) {
                    if (TextUtils.isEmpty(trim)) {
                        Toast.makeText(mContext, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Repeats the zjMoney limit at confirm time, so an amount above the limit
                    // never reaches determine.
                    Long tLong = AmountUtils.changeY2FLong(trim);
                    Long zlong = AmountUtils.changeY2FLong(zjMoney);
                    if (!TextUtils.isEmpty(trim) && trim.length() > 0 && tLong.compareTo(zlong) > 0) {
                        ToastUtils.showLong("再减金额不能大于结算金额");
                        return;
                    }
                } else {
                    content.setHint("输入折扣率，比如5折请输入50");
                    if (TextUtils.isEmpty(trim)) {
                        Toast.makeText(mContext, "输入折扣率，比如5折请输入50", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (trim.length() < 2) {
                        Toast.makeText(mContext, "请输入两位数，比如：50", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The callback receives the trimmed text, not a parsed number. Converting it to an
                // amount or rate is up to the caller.
                if (myEditTextDialogInterface != null) {
                    myEditTextDialogInterface.determine(dialog, content.getText().toString().trim());
                } else {
                    dialog.dismiss();
                }
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls the callback without a null check and does not dismiss.
                myEditTextDialogInterface.cancel(dialog);
            }
        });
    }

    /**
     * 衣物备注窗口
     *
     * @param mContext                  上下文
     * @param myEditTextDialogInterface 事件接口
     */
    public static void showClothesNoteDialog(Activity mContext,
                                             final MyEditTextDialogInterface myEditTextDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.text_clothes_note, null);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        EditText content = (EditText) view.findViewById(R.id.content);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);

        // Window width and height are set before setContentView and show. No transparent
        // background is set, so the window background comes from the style.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
        dialog.setContentView(view);
        show(mContext, dialog);
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim = content.getText().toString().trim();
                // Whitespace-only notes count as empty after trim(), so they are refused with a
                // toast and the dialog stays open.
                if (TextUtils.isEmpty(trim)) {
                    Toast.makeText(mContext, "请输入备注", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (myEditTextDialogInterface != null) {
                    myEditTextDialogInterface.determine(dialog, content.getText().toString().trim());
                } else {
                    dialog.dismiss();
                }
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditTextDialogInterface.cancel(dialog);
            }
        });
    }


    /**
     * 删除年卡
     *
     * @param mContext                     上下文
     * @param phone                        会员手机号
     * @param myEditTextDialogInterface 事件接口
     */
    public static void showDeleteYearDialog(Activity mContext, String phone,
                                            final MyEditTextsDialogInterface myEditTextDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_delete_year_card, null);
        MoneyEditText money = (MoneyEditText) view.findViewById(R.id.money);
        EditText content = (EditText) view.findViewById(R.id.content);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);
        TextView tv_cardname = (TextView) view.findViewById(R.id.tv_cardname);
        // The member phone number is placed into the confirmation sentence shown at the top of the
        // dialog.
        tv_cardname.setText("确认给会员" + phone + "办理退费操作，该会员所有权益将被清零");

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
        dialog.setContentView(view);
        show(mContext, dialog);
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The refund amount is required and the note may be empty. Both are passed
                // trimmed, and a missing amount only shows a toast.
                if (TextUtils.isEmpty(money.getText().toString().trim())) {
                    ToastUtils.showShort("请输入退款金额！");
                } else {
                    myEditTextDialogInterface.determine(dialog, money.getText().toString().trim(), content.getText().toString().trim());
                }

            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditTextDialogInterface.cancel(dialog);
            }
        });
    }


    /**
     * 删除年卡
     *
     * @param mContext                     上下文
     * @param myDialogInterface 事件接口
     */
    public static void showDeleteYearSureDialog(Activity mContext, final MyDialogInterface myDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_year_delete, null);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        TextView dialog_but = (TextView) view.findViewById(R.id.dialog_but);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);

        // Same pre-show sizing as the note dialog. Both buttons go straight to the callback.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
        dialog.setContentView(view);
        show(mContext, dialog);
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.determine(dialog);

            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.cancel(dialog);
            }
        });
    }

    /**
     * 语音弹窗
     *
     * @param mContext                     上下文
     * @param title                        标题
     * @param myDialogInterface 事件接口
     */
    public static void showVoiceSelecDialog(Activity mContext, String title,
                                            final MyDialogInterface myDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_voice_select, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        // An empty title keeps the layout's title. Confirm and cancel map directly to determine
        // and cancel.
        if (!TextUtils.isEmpty(title)) {
            dialog_title.setText(title);
        }
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.cancel(dialog);
            }
        });
    }

    /**
     * 年卡转赠
     *
     * @param mContext                     上下文
     * @param myDialogInterface 事件接口
     */
    public static void showYearSendDialog(Activity mContext,
                                          final MyDialogInterface myDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_year_send, null);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        TextView content = view.findViewById(R.id.content);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);

        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The dialog is not cancelable, so only its two buttons can end it, through callbacks that
        // must dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        show(mContext, dialog);

        dialog.setContentView(view);
        show(mContext, dialog);
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.cancel(dialog);
            }
        });
    }

    /**
     * 支付弹窗
     *
     * @param mContext                     上下文
     * @param desc                         描述
     * @param isShow                       确认按钮是否可用
     * @param myDialogCancleInterface 事件接口
     */
    public static void showYearPayDialog(Activity mContext, String desc, boolean isShow,
                                         final MyDialogCancleInterface myDialogCancleInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_year_pay, null);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);
        ImageView iv_cancle = view.findViewById(R.id.iv_cancle);
        TextView content = view.findViewById(R.id.content);
        content.setText(desc);
        // isShow swaps both the background drawable and the enabled state. A disabled confirm
        // button ignores taps, so determine cannot fire while isShow is false.
        if (isShow) {
            dialog_but.setBackgroundResource(R.drawable.bg_sure);
            dialog_but.setEnabled(true);
        } else {
            dialog_but.setBackgroundResource(R.drawable.bg_cancle);
            dialog_but.setEnabled(false);
        }
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);

        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Outside taps and the back key are both disabled. Only the three controls can end this
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        show(mContext, dialog);

        dialog.setContentView(view);
        show(mContext, dialog);

        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogCancleInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogCancleInterface.cancel(dialog);
            }
        });

        // The X icon reports through close. That keeps it separate from the cancel button for
        // callers of MyDialogCancleInterface, which then handle dismissing.
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogCancleInterface.close(dialog);
            }
        });
    }

    /**
     * 会员权益弹窗
     *
     * @param mContext                     上下文
     * @param myDialogInterface 事件接口
     */
    public static void showMemberDialog(Activity mContext,
                                        final MyDialogInterface myDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_member, null);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);

        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Non-cancelable like the other member and year-card dialogs. Confirm and cancel are the
        // only exits, and both go to the callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        show(mContext, dialog);

        dialog.setContentView(view);
        show(mContext, dialog);

        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.cancel(dialog);
            }
        });

    }

    /**
     * 照片弹窗
     *
     * @param mContext                     上下文
     * @param myDialogInterface 事件接口
     */
    public static void showPhotoDialog(Activity mContext,
                                       final MyDialogInterface myDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_photo, null);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);

        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Non-cancelable. Both buttons hand the dialog to the callback without dismissing it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        show(mContext, dialog);

        dialog.setContentView(view);
        show(mContext, dialog);

        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.determine(dialog);
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.cancel(dialog);
            }
        });
    }

    /**
     * 新增分组弹窗
     *
     * @param mContext                     上下文
     * @param title                        标题
     * @param contents                     默认内容
     * @param myEditTextDialogInterface 事件接口
     */
    public static void showAddGroupDialog(Activity mContext,String title,String contents,
                                          final MyEditTextDialogInterface myEditTextDialogInterface) {
        View view = mContext.getLayoutInflater().inflate(R.layout.text_add_group, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_but = view.findViewById(R.id.dialog_but);
        EditText content = (EditText) view.findViewById(R.id.content);
        // A non-empty contents pre-fills the field, for example with an existing group name when
        // renaming. Otherwise the field starts with the layout's text.
        if (!TextUtils.isEmpty(contents)) {
            content.setText(contents);
        }
        if (!TextUtils.isEmpty(title)) {
            dialog_title.setText(title);
        }
        TextView cancel_but = (TextView) view.findViewById(R.id.cancel_but);

        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        show(mContext, dialog);
        dialog_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim = content.getText().toString().trim();
                // Blank or whitespace-only names are refused with a long toast. Accepted names are
                // passed trimmed to determine.
                if (TextUtils.isEmpty(trim)) {
                    Toast.makeText(mContext, "请输入分组内容", Toast.LENGTH_LONG).show();
                    return;
                }
                if (myEditTextDialogInterface != null) {
                    myEditTextDialogInterface.determine(dialog, content.getText().toString().trim());
                } else {
                    dialog.dismiss();
                }
            }

        });
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditTextDialogInterface.cancel(dialog);
            }
        });
    }
    /**
     * 用重写show后避免误报 BadTokenException
     */
    public static void show(Activity mAc, Dialog dialog) {
        // A finishing activity gets no dialog, and any exception from show is printed instead of
        // thrown. In both cases the caller receives no signal and the listeners attached
        // afterwards are never triggered.
        if (!mAc.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提示窗口
     *
     * @param mContext         上下文
     * @param Title            标题
     * @param prompt           提示
     * @param determineText    确定按钮文字
     * @param cancelText       取消按钮文字
     * @param mMyDialogInterface 事件接口
     */
    public static void showPromptDialog(Activity mContext, String Title, CharSequence prompt,
                                        String determineText, String cancelText, final MyDialogInterface mMyDialogInterface) {
        // Fills cancel-on-outside-touch with true and then uses the full showPromptDialog.
        showPromptDialog(mContext, Title, prompt, determineText, cancelText, true, mMyDialogInterface);
    }

    /**
     * 提示窗口
     *
     * @param mContext         上下文
     * @param prompt           提示
     * @param mMyDialogInterface 事件接口
     */
    public static void showPromptDialog(Activity mContext, String title, CharSequence prompt, final MyDialogInterface mMyDialogInterface) {
        // Uses the app's R.string.determine and R.string.Cancel as the button labels.
        showPromptDialog(mContext, title, prompt, mContext.getString(R.string.determine), mContext.getString(R.string.Cancel), mMyDialogInterface);
    }

    /**
     * 提示充值短信
     *
     * @param activity 上下文
     */
    public static void showShopValueDialog(Activity activity) {
        // SPUtils.get is read with a default of 0L and cast to long. A stored time of 0 or less
        // means the dialog has never been shown and is treated as the first time.
        long lastShowValueTime = (long) SPUtils.get(activity, "lastShopValueTime", 0L);
        if (lastShowValueTime > 0) {
            long nowTime = System.currentTimeMillis();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. Example: a dialog last shown at hour 9
            // is suppressed for a call at hour 20, and a call at hour 9 the next day shows it
            // again.
            if (nowTime - lastShowValueTime < 24 * 60 * 60 * 1000) {
                return;
            }
            // The new time is saved before the dialog is shown. A call that show() skips on a
            // finishing activity still starts a fresh one-day wait.
            SPUtils.put(activity, "lastShopValueTime", nowTime);
        } else {
            SPUtils.put(activity, "lastShopValueTime", System.currentTimeMillis());
        }
        // Shown with img_error and an empty fail line, so the image stays visible. isVisible =
        // true gives the "取消"/"确认" pair.
        showMessageDialog(activity, R.mipmap.img_error,
                contentText, "", "取消", "确认", true, new MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        // WeChat is checked before the SDK is used; without it a short toast is
                        // shown. The dialog is dismissed in both branches.
                        if (!AppUtils.isWeChatAppInstalled(activity)) {
                            ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                        } else {
                            // Creates an IWXAPI with the app id and sends a WXLaunchMiniProgram
                            // request for the given user name and page path.
                            // MINIPROGRAM_TYPE_PREVIEW selects the preview build of the mini
                            // program.
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID";  // 填小程序原始id
                            req.path = "popularEditionPage/communication/communication";               //拉起小程序页面的路径
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                            api.sendReq(req);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        // Cancel only dismisses. Unlike confirm, it makes no launch attempt.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 提示充值短信
     *
     * @param activity 上下文
     */
    public static void showMsgBalanceDialog(Activity activity, int count) {
        // count is inserted into the message. Example: count 100 reads "...低于100条...".
        String contentText = "您的业务短信余额已经低于" + count + "条，为了让顾客有更好的消费体验，请及时充值";
        // Uses its own key, lastMsgBalanceTime, so this one-day throttle runs independently of the
        // shop-value reminder.
        long lastMsgBalanceTime = (long) SPUtils.get(activity, "lastMsgBalanceTime", 0L);

        if (lastMsgBalanceTime > 0) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastMsgBalanceTime < 24 * 60 * 60 * 1000) {
                return;
            }
            SPUtils.put(activity, "lastMsgBalanceTime", nowTime);
        } else {
            SPUtils.put(activity, "lastMsgBalanceTime", System.currentTimeMillis());
        }
        // Same two-button message dialog as the shop-value reminder, with "去充值" as the confirm
        // label.
        showMessageDialog(activity, R.mipmap.img_error,
                contentText, "", "取消", "去充值", true, new MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        // Same mini-program launch as showShopValueDialog, guarded by the WeChat
                        // install check and followed by a dismiss.
                        if (!AppUtils.isWeChatAppInstalled(activity)) {
                            ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                        } else {
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID";  // 填小程序原始id
                            req.path = "popularEditionPage/communication/communication";               //拉起小程序页面的路径
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                            api.sendReq(req);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 待签收提示弹窗
     *
     * @param activity 上下文
     */
    public static void showUnsignedHintDialog(Activity activity, String msg) {
        // The throttle key is UnsignedHintTime. It has the same once-per-day rule and saves the
        // time before showing.
        long unsignedHintTime = (long) SPUtils.get(activity, "UnsignedHintTime", 0L);

        if (unsignedHintTime > 0) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - unsignedHintTime < 24 * 60 * 60 * 1000) {
                return;
            }
            SPUtils.put(activity, "UnsignedHintTime", nowTime);
        } else {
            SPUtils.put(activity, "UnsignedHintTime", System.currentTimeMillis());
        }
        // The caller's msg becomes the body, with "取消"/"处理" buttons and the error image.
        showMessageDialog(activity, R.mipmap.img_error,
                msg, "", "取消", "处理", true, new MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        // Dismisses first, then opens GetGoodsByStoreListActivity and finishes the
                        // current activity, so going back does not return to the screen that
                        // raised the hint.
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, GetGoodsByStoreListActivity.class));
                        activity.finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    public static void showPromptDialog(Activity mContext, CharSequence prompt, final MyDialogInterface mMyDialogInterface) {
        // The title is R.string.prompt, then the call goes through the default button labels to
        // the outside-cancelable prompt dialog.
        showPromptDialog(mContext, mContext.getString(R.string.prompt), prompt, mMyDialogInterface);
    }

    /**
     * 显示dialog
     *
     * @param view      view
     * @param ThemeType 风格
     */
    public static Dialog showDialog(final Context ctx, View view, int ThemeType) {
        // Creates the dialog but does not show it. The caller has to call show(), ideally through
        // the guarded show() above. No window size or background is set.
        Dialog dialog = new Dialog(ctx, ThemeType);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 显示dialog
     *
     * @param ctx
     * @param view      view
     * @param ThemeType 风格
     * @param params    参数
     */
    public static Dialog showDialog(final Context ctx, View view, int ThemeType, ViewGroup.LayoutParams params) {
        Dialog dialog = new Dialog(ctx, ThemeType);
        // params become the layout params of view inside the dialog's content area, rather than
        // attributes of the window.
        dialog.setContentView(view, params);
        return dialog;
    }

    /**
     * Two-outcome callback used by most dialogs. Both methods receive the Dialog, so the
     * implementer decides whether to dismiss it.
     */
    public interface MyDialogInterface {
        void determine(Dialog dialog);

        void cancel(Dialog dialog);
    }
    /**
     * determine gets the chosen position, never -1.
     */
    public interface MyDialogIdInterface {
        void determine(Dialog dialog, int postion);

        /**
         * Cancel carries no position, because it fires without reading any selection.
         */
        void cancel(Dialog dialog);
    }

    /**
     * Three-outcome callback used by showYearPayDialog. close comes from the X icon, determine
     * from the confirm button, and cancel from the cancel button.
     */
    public interface MyDialogCancleInterface {
        void close(Dialog dialog);

        void determine(Dialog dialog);

        void cancel(Dialog dialog);
    }

    /**
     * 衣物签收弹窗回调
     */
    public interface MySiginDialogInterface {
        void determine(Dialog dialog);

        void cancel(Dialog dialog);

        /**
         * Fired by tv_sign_edit in showSiginMessageDialog. It is a third action beside confirm and
         * cancel.
         */
        void sigindetermine(Dialog dialog);
    }
    /**
     * 衣物签收弹窗回调
     */
    public interface MyDialogSinGinInterface {
        /**
         * selectDatas always has at least one item, because the dialog refuses to confirm with
         * nothing checked. Items keep their list order.
         */
        void determine(Dialog dialog, List<ClothesBean> selectDatas);

        void cancel(Dialog dialog);

        /**
         * Receives the same checked-items list as determine. It is triggered by the sign-edit
         * control instead of the confirm button.
         */
        void sinGindetermine(Dialog dialog, List<ClothesBean> selectDatas);
    }

    /**
     * determine receives whatever trimmed text the dialog collected, such as a note, an amount, a
     * rate or a group name.
     */
    public interface MyEditTextDialogInterface {
        void determine(Dialog dialog, String text);

        void cancel(Dialog dialog);
    }

    public interface MyEditTextsDialogInterface {
        /**
         * money is the required refund amount, already trimmed. content is the trimmed note and
         * may be empty.
         */
        void determine(Dialog dialog, String money, String content);

        void cancel(Dialog dialog);
    }
}
