/*
 * Shows one customer message conversation, keyed by the pushMsgId intent extra, and lets the
 * merchant reply to it, copy the customer's phone number or call it. initUI, and onNewIntent for
 * an instance that is reused, reads pushMsgId, fetches the header details through getpushMsgdetail
 * and starts the history load through onRefresh. onRefresh resets paging and goes through
 * onLoadMoreList to getpushuserMsgList. That loader keeps requesting pages of 20 until a short
 * page arrives, then reverses the whole list once and scrolls to its last row. Sent replies, and
 * ContentBean events posted on EventBus for this pushMsgId, are added to the end of
 * userMsgListDTOList, which the adapter shows as left or right text rows or as images.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ContentBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MegInfoCustomDetailListBean;
import com.gallerel.xiyijiang.bean.MegInfoDetailBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.placeholder.RoundTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顾客消息详情
 */

public class MessageCustomDetailsActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = MessageCustomDetailsActivity.class.getSimpleName();
    /**
     * Backing list shared by the adapter, the paging loader, the send path and onEvent. Its last
     * element is the one that the 48-hour send check and every scroll-to-end call treat as the
     * newest message.
     */
    private List<MegInfoCustomDetailListBean.UserMsgListDTO> userMsgListDTOList;
    private SwipeRefreshLayout refreshLayout;
    private CommonAdapter commonAdapter;
    private EmptyLayout mListView;
    /**
     * Page number for userMsgList requests, starting at 1. onRefresh resets it to 1 and each full
     * page of 20 raises it by one.
     */
    private int pageIndex = 1;
    /**
     * Conversation key read from the intent extra. It is sent to all three endpoints and compared
     * with the save id of incoming ContentBean events.
     */
    private String pushMsgId;
    private TextView tv_send;
    private EditText et_content;
    private TextView tv_copy;
    private ImageView call;
    private TextView name;
    private TextView phone;
    private TextView msgTimeText;
    /**
     * Set from the detail response and null until then. The copy and call click handlers check it
     * before doing anything.
     */
    private String userPhone;
    /**
     * Single-permission array passed to EasyPermissions. Request code 2 ties it to the switch in
     * onPermissionsGranted.
     */
    private String[] callPerssiom = {Manifest.permission.CALL_PHONE };
    private boolean hasContent=false;
    private boolean hasList=false;
    /**
     * Attempt counter for the detail request. It starts at 1 and onError raises it before testing,
     * so failures two and three retry and the third failure shows the dialog; nothing resets it,
     * including onNewIntent.
     */
    private int count=1;
    private int listAttempts=1;
    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_message_custom_details;
    }


    /**
     * Handles a new launch that reaches an existing instance. It reloads the header and the first
     * page of history for the new pushMsgId, in the same order initUI uses.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 使getIntent()返回新的Intent，以读取新的pushMsgId
        setIntent(intent);
        Log.d("OtherActivity", "OnNewIntent");
        pushMsgId = getIntent().getStringExtra("pushMsgId");
        getpushMsgdetail();
        onRefresh();
    }

    @Override
    public void initUI() {
        // Paired with the unregister in onDestroy. Registration must happen before a ContentBean
        // is posted, or onEvent will not receive it.
        EventBus.getDefault().register(this);
        setToolBarTitle("消息详情");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        // Page size 20 matches the pageSize parameter and the size == 20 full-page test in
        // getpushuserMsgList.
        mListView.getListView().setPageSize(20);
        et_content = (EditText) findViewById(R.id.et_content);
        name = (TextView) findViewById(R.id.name);
        msgTimeText = (TextView) findViewById(R.id.msgTimeText);
        phone = (TextView) findViewById(R.id.phone);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        call = (ImageView) findViewById(R.id.call);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no history loaded there is no time to measure from, so sending stays
                // blocked until at least one message exists.
                if (userMsgListDTOList.isEmpty()) {
                    return;
                }
                // The 48-hour window is measured from the createTime of the last list element,
                // parsed to the second. For example, a last message at 10:00:00 on day 1 allows
                // replies until 10:00:00 on day 3; after that a toast is shown and pushMsg is not
                // called.
                String createTime1 = userMsgListDTOList.get(userMsgListDTOList.size() - 1).getCreateTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dateInQuestion = null;
                try {
                    dateInQuestion = format.parse(createTime1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateInQuestion);
                cal.add(Calendar.HOUR, 48);//在dateInQuestion的基础上加上48小时
                Date futureDate = cal.getTime();
                Calendar cal1 = Calendar.getInstance();
                if (cal1.getTime().after(futureDate)) {
                    ToastUtils.showShort("消息已超过48小时");
                } else {
                    pushMsg();
                }
            }
        });
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying needs a number that is not blank. copy() trims it again before putting
                // it on the clipboard.
                if (userPhone != null && !TextUtils.isEmpty(userPhone.trim())) {
                    copy();
                }

            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps that happen before the detail response sets userPhone.
                if (TextUtils.isEmpty(userPhone)) {
                    return;
                }
                // Shows the number in a confirm dialog. Only the confirm button goes on to call(),
                // which handles the permission check.
                DialogUtils.showPhoneActivity(MessageCustomDetailsActivity.this, userPhone, "请拨打上方顾客电话，和顾客电话沟通！", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        call();
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }

        });
        // Created before any request is sent, so the callbacks and click handlers that read it
        // find a list.
        userMsgListDTOList = new ArrayList<>();
        // Each row shows its time to the minute only when that differs from the row above it. For
        // example, rows at 10:05:10 and 10:05:50 both format to 10:05, so the second row hides its
        // time.
        commonAdapter = new CommonAdapter<MegInfoCustomDetailListBean.UserMsgListDTO>(this, userMsgListDTOList, R.layout.item_notice_custom_message) {
            @Override
            public void convertPosition(ViewHolder helper, MegInfoCustomDetailListBean.UserMsgListDTO item, int position) {
                String msgContent = item.getMsgContent();
                String createTime = item.getCreateTime();
                Long date = getDate(createTime);
                String data = getData(date);
                // Row 0 always shows its time. Later rows compare against the entry at position -
                // 1 in the backing list.
                if (position != 0) {
                    MegInfoCustomDetailListBean.UserMsgListDTO userMsgListDTO = userMsgListDTOList.get(position - 1);
                    String createTime1 = userMsgListDTO.getCreateTime();
                    Long date1 = getDate(createTime1);
                    String data1 = getData(date1);
                    if (data1.equals(data)) {
                        helper.setVisibility(R.id.tv_time, View.GONE);
                    } else {
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                    }
                } else {
                    helper.setVisibility(R.id.tv_time, View.VISIBLE);
                }
                helper.setText(R.id.tv_time, data);
                int msgType = item.getMsgType();
                // msgType 0 is text, shown on the right for merchant messages and on the left
                // otherwise. msgType 1 is an image whose msgContent is the URL. Other values
                // change none of the content views.
                switch (msgType) {
                    case 0:
                        if (item.isMerchantMsg) {
                            helper.setText(R.id.tv_contentright, msgContent);
                            helper.setVisibility(R.id.tv_contentright, View.VISIBLE);
                            helper.setVisibility(R.id.tv_contentleft, View.GONE);
                        } else {
                            helper.setText(R.id.tv_contentleft, msgContent);
                            helper.setVisibility(R.id.tv_contentleft, View.VISIBLE);
                            helper.setVisibility(R.id.tv_contentright, View.GONE);
                        }
                        helper.setVisibility(R.id.iv_image, View.GONE);
                        break;
                    case 1:
                        // Loads the image into a fixed 142dp square with rounded corners, decoded
                        // as RGB_565. The URL is also used as the Picasso tag.
                        Picasso.with(MessageCustomDetailsActivity.this)
                                .load(msgContent)
                                .resize(DisplayUtils.dip2px(MessageCustomDetailsActivity.this, 142.0F), DisplayUtils.dip2px(MessageCustomDetailsActivity.this, 142.0F))//设置显示大小
                                .placeholder(R.mipmap.ic_loading)//加载中的图片
                                .transform(new RoundTransform(5))//设置圆角
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565)
                                .tag(msgContent)//设置TAG
                                .into((ImageView) helper.getView(R.id.iv_image));
                        helper.setVisibility(R.id.iv_image, View.VISIBLE);
                        // Tapping the image opens BigImageActivity and passes the same URL in the
                        // "path" extra.
                        helper.setOnClickListener(R.id.iv_image, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//查看大图
                                Intent intent = new Intent(MessageCustomDetailsActivity.this, BigImageActivity.class);
                                intent.putExtra("path", item.getMsgContent());
                                startActivity(intent);
                            }
                        });
                        helper.setVisibility(R.id.tv_contentright, View.GONE);
                        helper.setVisibility(R.id.tv_contentleft, View.GONE);
                        break;
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Registers this activity for load-more callbacks, which arrive at onLoadMoreList, and
        // passes refreshLayout along.
        mListView.setOnMoreListViewListener(MessageCustomDetailsActivity.this, refreshLayout);
        // The spinner is stopped in onFinish of either the list request or the reply request.
        refreshLayout.setRefreshing(true);
        // Read only after the adapter exists, because onRefresh clears the list and notifies the
        // adapter.
        pushMsgId = getIntent().getStringExtra("pushMsgId");
        getpushMsgdetail();
        onRefresh();
    }
    /**
     * Formats epoch milliseconds to the minute for row headers. Returns an empty string if
     * formatting throws.
     */
    public static String getData(long time) {
        String datetime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            datetime = format.format(time);
            return datetime;
        } catch (Exception ex) {
            return datetime;
        }
    }
    /**
     * Formats to the second. Its pattern is the one getDate parses, so locally added messages
     * still work with the row headers and the 48-hour check.
     */
    public static String getDataS(long time) {
        String datetime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            datetime = format.format(time);
            return datetime;
        } catch (Exception ex) {
            return datetime;
        }
    }
    /**
     * Parses a createTime string into epoch milliseconds. Returns null if parsing throws, and also
     * for null input.
     */
    public Long getDate(String createTime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(createTime);
            return date.getTime();
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public void initData() {
    }

    /**
     * Sets the source on the given player, prepares it synchronously and starts playback. Failures
     * are only logged, and the method returns false in every case.
     */
    public boolean start(MediaPlayer mPlayer, String url) {
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "prepare() failed");
        }
        return false;
    }

    /**
     * Stops and releases the player, after which that instance can no longer be used. Returns
     * false.
     */
    public boolean stop(MediaPlayer mPlayer) {
        mPlayer.stop();
        mPlayer.release();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        //这里一定要调用  否则没有回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Handles only request code 2, the call permission. callPerssiom holds one permission, so a
     * granted list of any other size shows the failure toast. The call path then repeats what
     * call() does when the permission is already held.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
        if (perms.size() != 1) {
            Toast.makeText(this, "授权未通过，无法进行", Toast.LENGTH_SHORT).show();
        } else {
            switch (requestCode) {
                case 2:
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userPhone));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The permission is checked again right before ACTION_CALL, because that
                    // intent needs CALL_PHONE at the moment startActivity runs.
                    if (ActivityCompat.checkSelfPermission(MessageCustomDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请授予应用拨打电话权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(intent);
                    break;

            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Once the user has chosen not to be asked again, the system settings screen opened
        // through AppSettingsDialog is the only way left to grant it.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * If CALL_PHONE is held, dials userPhone directly with ACTION_CALL. Otherwise it shows the
     * explanation and requests the permission, and a grant continues in onPermissionsGranted.
     */
    private void call() {

        if (EasyPermissions.hasPermissions(MessageCustomDetailsActivity.this, callPerssiom)) {
            //有权限 处理业务逻辑
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userPhone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ActivityCompat.checkSelfPermission(MessageCustomDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请授予应用拨打电话权限", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(intent);
        } else {
            requestCallPermissions();
        }
    }

    private void requestCallPermissions() {
        // The explanation dialog appears before the system prompt. Request code 2 routes the
        // result back to onPermissionsGranted.
        ToolsUtils.showTopDialog(this, "使用【拨打电话】权限说明：", "为了实现拔打联系人电话，需要访问您的【拨打电话】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。",
                2, callPerssiom);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void copy() {
        // Puts the trimmed number on the clipboard as plain text. Callers make sure userPhone is
        // not blank first.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(userPhone.trim());
        ToastUtils.showLong("电话号码已复制", 1);
    }

    /**
     * 推送消息详情
     */
    public void getpushMsgdetail() {
        // merchantId comes from shared preferences and is an empty string if missing.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<MegInfoDetailBean>> request = OkGo.<LzyResponse<MegInfoDetailBean>>post("https://gw.shop-backend.example/xyj-merchant/xyjacc/soa/pushMsg/detail")//
                .tag(this)//
                .params("merchantId", merchantId)
                .params("pushMsgId", pushMsgId);
        // Tagged with this activity. Its onError retries by calling getpushMsgdetail again with
        // the same parameters.
        request.execute(new DialogCallback<LzyResponse<MegInfoDetailBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MegInfoDetailBean>> response) {
                hasContent = true;
                MegInfoDetailBean megInfoDetailBean = response.body().getData();
                String userName = megInfoDetailBean.getUserName();
                megInfoDetailBean.getMsg().getShowTime();
                userPhone = megInfoDetailBean.getUserPhone();
                // Whether a phone number exists decides if the copy and call controls show. The
                // userPhone set here is the one copy(), call() and onPermissionsGranted use.
                if (userPhone != null && !TextUtils.isEmpty(userPhone)) {
                    phone.setText("手机号码：" + userPhone);
                    tv_copy.setVisibility(View.VISIBLE);
                    call.setVisibility(View.VISIBLE);
                } else {
                    phone.setText("手机号码：暂无手机号码");
                    tv_copy.setVisibility(View.GONE);
                    call.setVisibility(View.GONE);
                }
                if (userName != null && !TextUtils.isEmpty(userName)) {
                    name.setText("姓名：" + userName);
                } else {
                    name.setText("姓名：暂无姓名");
                }

            }

            @Override
            public void onError(Response<LzyResponse<MegInfoDetailBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // count starts at 1, so the first two failures raise it to 2 and 3 and retry at
                // once. The third failure makes it 4 and shows the dialog, whose confirm button
                // closes the activity.
                count+=1;
                if (count<4){
                    getpushMsgdetail();
                }else{
                    DialogUtils.showMessageDialog(MessageCustomDetailsActivity.this, R.mipmap.img_error, "获取消息详情信息失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }
    @SuppressLint("LongLogTag")
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void pushMsg() {
        // The trimmed text is both sent and, on success, added to the list, so the list shows
        // exactly what was sent.
        String string = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(string)) {
            ToastUtils.showShort("请输入消息内容");
            return;
        }
        // The reply goes out as a JSON body, with employeeId from preferences and pushMsgId as
        // msgId. The detail and list calls use form parameters instead.
        String employeeId = (String) SPUtils.get(this, "employeeId", "");
        JSONObject body = new JSONObject();
        try {
            body.put("employeeId", employeeId);
            body.put("msgId", pushMsgId);
            body.put("content", string);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest<LzyResponse<String>> request = OkGo.<LzyResponse<String>>post("https://gw.shop-backend.example/xyj-merchant/xyjacc/soa/pushMsg/reply")//
                .tag(this)//
                .upJson(body);
        request.execute(new DialogCallback<LzyResponse<String>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {
                // Instead of reloading history, the reply is added as a merchant message stamped
                // with the local clock in getDataS format, and the list scrolls to it.
                et_content.setText("");
                MegInfoCustomDetailListBean.UserMsgListDTO userMsgListDTO = new MegInfoCustomDetailListBean.UserMsgListDTO();
                userMsgListDTO.isMerchantMsg = true;
                long timecurrentTimeMillis = System.currentTimeMillis();
                userMsgListDTO.setCreateTime(getDataS(timecurrentTimeMillis));
                userMsgListDTO.setMsgContent(string);
                userMsgListDTOList.add(userMsgListDTO);
                commonAdapter.notifyDataSetChanged();
                mListView.getListView().setSelection(commonAdapter.getCount() - 1);
            }

            @Override
            public void onError(Response<LzyResponse<String>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // A failed reply is not retried. The dialog's confirm button finishes the
                // activity, and the typed text stays in et_content.
                DialogUtils.showMessageDialog(MessageCustomDetailsActivity.this, R.mipmap.img_error, "获取消息详情信息失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh spinner whether the reply succeeded or failed.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 推送消息记录
     */
    public void getpushuserMsgList() {
        // Requests one page of history for the current pageIndex, with a page size of 20.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<MegInfoCustomDetailListBean>> request = OkGo.<LzyResponse<MegInfoCustomDetailListBean>>post("https://gw.shop-backend.example/xyj-merchant/xyjacc/soa/pushMsg/userMsgList")//
                .tag(this)//
                .params("merchantId", merchantId)
                .params("pushMsgId", pushMsgId)
                .params("pageIndex", pageIndex)
                .params("pageSize", 20);
        request.execute(new DialogCallback<LzyResponse<MegInfoCustomDetailListBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MegInfoCustomDetailListBean>> response) {
                hasList = true;
                MegInfoCustomDetailListBean megInfoCustomDetailBean = response.body().getData();
                List<MegInfoCustomDetailListBean.UserMsgListDTO> userMsgList = megInfoCustomDetailBean.getUserMsgList();
                int size = userMsgList.size();
                // Page 1 replaces the list; later pages are appended to it.
                if (pageIndex == 1) {
                    userMsgListDTOList.clear();
                }
                userMsgListDTOList.addAll(userMsgList);
                // A full page means more may follow, so the next page is fetched at once and
                // nothing is shown yet. For example, 45 messages arrive as pages of 20, 20 and 5,
                // and only after the 5-row page are all 45 reversed and shown. With exactly 40
                // messages, a third request that returns 0 rows ends the loop.
                if (size == 20) {
                    pageIndex += 1;
                    getpushuserMsgList();
                } else {
                    // The reversal runs once over the whole accumulated list after the last page,
                    // so rows appear in the reverse of the order the server sent them.
                    Collections.reverse(userMsgListDTOList);
                    commonAdapter.notifyDataSetChanged();
                    mListView.getListView().setSelection(commonAdapter.getCount() - 1);//切换后自动将焦点转移到添加条目后面
                    // Passes the final page number and its size to the list view for its load-more
                    // state.
                    mListView.loadMore(pageIndex, size);
                }

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onError(Response<LzyResponse<MegInfoCustomDetailListBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // listAttempts starts at 1 and is raised before the test, so a failure retries the
                // same pageIndex twice (listAttempts 2 and 3). The dialog appears at the third
                // failure. It is never reset, so this budget covers every list load in the
                // activity's lifetime.
                listAttempts+=1;
               if (listAttempts<4){
                   onLoadMoreList();
               }else{
                   DialogUtils.showMessageDialog(MessageCustomDetailsActivity.this, R.mipmap.img_error, "获取消息详情信息失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                       @Override
                       public void determine(Dialog dialog) {
                           dialog.dismiss();
                           finish();
                       }

                       @Override
                       public void cancel(Dialog dialog) {
                           dialog.dismiss();
                       }
                   });
               }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after every page request, so the spinner stops when the first page
                // finishes, even while later pages are still loading.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering here ends event delivery to onEvent for this instance.
        EventBus.getDefault().unregister(this);//关闭
        super.onDestroy();
    }

    /**
     * Adds an incoming message for this conversation as a customer entry stamped with the local
     * time. Content ending in .jpg becomes an image row (msgType 1). Events for other pushMsgIds
     * are ignored.
     */
    @Subscribe
    public void onEvent(ContentBean contentBean) {
        String save_id = contentBean.getSave_id();
        String content = contentBean.getContent();
        // save_id is called on directly, so every posted ContentBean must carry a save id that is
        // not null.
        if (save_id.equals(pushMsgId)) {
            MegInfoCustomDetailListBean.UserMsgListDTO userMsgListDTO = new MegInfoCustomDetailListBean.UserMsgListDTO();
            userMsgListDTO.isMerchantMsg = false;
            long timecurrentTimeMillis = System.currentTimeMillis();
            userMsgListDTO.setCreateTime(getDataS(timecurrentTimeMillis));
            userMsgListDTO.setMsgContent(content);
            if (content.endsWith(".jpg")) {
                userMsgListDTO.setMsgType(1);
            }
            userMsgListDTOList.add(userMsgListDTO);
            commonAdapter.notifyDataSetChanged();
            mListView.getListView().setSelection(commonAdapter.getCount() - 1);//切换后自动将焦点转移到添加条目后面
        }
    }


    /**
     * Resets to page 1 and empties both the backing list and the list view, so the paging loop
     * rebuilds the history from nothing. notifyDataSetInvalidated tells the adapter its old rows
     * are gone.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onRefresh() {
        pageIndex = 1;
        userMsgListDTOList.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }


    /**
     * Pull-to-refresh, load-more and the list's error retry all come through here. It always loads
     * the current pageIndex, which only the success path advances.
     */
    @Override
    public void onLoadMoreList() {
            getpushuserMsgList();


    }


}
