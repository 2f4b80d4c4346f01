/*
 * Runs the app's store-switching flow and keeps an application Context for static access.
 * changeStore branches on the saved login account. Two fixed accounts type a store number into a
 * dialog that posts to an admin login endpoint. Every other account makes two employee/select
 * requests, picking a merchant first and then a store. Each success path saves employee, merchant,
 * pMid and role to SPUtils, calls refreshParams to rebuild OkGo's common parameters and clear
 * device and cache state, then restarts MainActivity in a fresh task. Requests are tagged with the
 * Activity, and failures show an error dialog carrying the server's info text.
 */
package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.EmploeeSelectBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LoginBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.widget.dialog.ChangeStoreEditDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    /**
     * Application context stored by init; getContext throws until init has run, so init must be
     * called before any caller reads it.
     */
    private static Context context;

    private Utils() {
        // Throwing even from the private constructor stops reflection from building an instance;
        // the class is meant to be used only through its static methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化工具类
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Storing the application context rather than the argument keeps this static field from
        // holding an Activity after that Activity finishes.
        Utils.context = context.getApplicationContext();
    }

    /**
     * 获取ApplicationContext
     *
     * @return ApplicationContext
     */
    public static Context getContext() {
        // Fails fast with a NullPointerException instead of returning null when init was skipped.
        if (context != null) return context;
        throw new NullPointerException("should be initialized in application");
    }

    /**
     * 切换门店
     */
    public static void changeStore(Activity mContext) {
        // SPUtils.get returns an Object, so toString turns the stored login phone into the account
        // string that is compared below and sent in later requests.
        String account = SPUtils.get(mContext, "LoginPhone", "").toString();
        // Only these two account strings take the administrator path with a typed store number;
        // any other value, including one never saved, goes to the employee branch.
        if ("13912345678".equals(account) || "13012345678".equals(account)) {
            //超级管理员
            ChangeStoreEditDialog changeStoreEditDialog = new ChangeStoreEditDialog(mContext, R.style.myDialogTheme);
            // The dialog hands back the entered text as wash, which superAdminLogin sends as the
            // "no" parameter.
            changeStoreEditDialog.setOnSureClickListener(new ChangeStoreEditDialog.OnPassClickListener() {
                @Override
                public void pass(String wash) {
                    superAdminLogin(mContext, account, wash);
                }
            });
            changeStoreEditDialog.show();
            // Forces the soft keyboard open so the store number can be typed as soon as the dialog
            // appears.
            changeStoreEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            //普通员工
            LoginBean loginBean = AppUtils.getLoginBean(mContext);
            // The login bean and its getEmployeeId must be non-null here. employeeId is the value
            // later saved and sent to switchMerchant, while employee_Id starts as the same value
            // and is replaced by getEmployee_id's oid when present; the two select requests send
            // employee_Id.
            String employeeId = loginBean.getEmployeeId().get$oid();
            String employee_Id = employeeId;
            if (loginBean.getEmployee_id() != null && loginBean.getEmployee_id().get$oid() != null) {
                employee_Id = loginBean.getEmployee_id().get$oid();
            }
            // The saved password travels through both select steps and decides at the end whether
            // switchMerchant or forceLogout performs the switch.
            String pwd = SPUtils.get(mContext, "LoginPassword", "").toString();
            // Type 0 asks the select endpoint for merchants; shopSelect then calls the same
            // endpoint with type 1 for stores.
            employeeSelect(mContext, employee_Id, employeeId, 0, account, pwd);
        }
    }

    /**
     * 管理员登录
     */
    private static void superAdminLogin(Activity mContext, String account, String no) {
        // Unlike the employee path, the new store's ids come from this response body rather than
        // from a list the user picks from.
        OkGo.<LzyResponse<LoginBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/supperLogin")
                .tag(mContext)//
                .params("no", no)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(mContext))
                .params("deviceNo", AppUtils.getIMEI(mContext))
                .params("adminPhone", account)
                .execute(new DialogCallback<LzyResponse<LoginBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                        // Each getter chain assumes the response carries data with pMid,
                        // employeeId and merchantId set; a missing one throws inside onSuccess
                        // before anything is saved.
                        LoginBean loginBeanTemp = response.body().getData();
                        String pMid = loginBeanTemp.getpMid().get$oid();
                        int role = loginBeanTemp.getRole();
                        String employeeId = loginBeanTemp.getEmployeeId().get$oid();
                        String merchantId = loginBeanTemp.getMerchantId().get$oid();
                        // These values must be written before refreshParams runs, because it reads
                        // employeeId and merchantId back from SPUtils to build the common
                        // parameters.
                        SPUtils.put(mContext, "employeeId", employeeId);
                        SPUtils.put(mContext, "merchantId", merchantId);
                        SPUtils.put(mContext, "pMid", pMid);
                        SPUtils.put(mContext, "role", role);
                        //切换完成需要更新一些全局参数————————————————————————————————
                        refreshParams(mContext);
                        //切换门店后，需要重新刷新列表
                        SPUtils.put(mContext, "isShopData", false);
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the existing activity stack,
                        // so every screen reloads under the new store.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onError(Response<LzyResponse<LoginBean>> response) {
                        // The error is turned into an HttpErrorException whose info text becomes
                        // the body of a dialog that only closes.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(mContext, R.mipmap.img_error, "登录门店失败", httpErrorException.getInfo(), "关闭"
                                , new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    /**
     * 更新全局参数
     */
    public static void refreshParams(Activity mContext) {
        // Builds the device, employee and merchant values that OkGo attaches to later requests as
        // common parameters, taking the ids just saved to SPUtils.
        HttpParams httpParams = new HttpParams();
        httpParams.put("deviceNo", AppUtils.getIMEI(mContext));
        httpParams.put("employeeId", (String) SPUtils.get(mContext, "employeeId", ""));
        httpParams.put("merchantId", (String) SPUtils.get(mContext, "merchantId", ""));
        OkGo.getInstance().addCommonParams(httpParams);
        //更新推送ID
        String rid = JPushInterface.getRegistrationID(mContext.getApplicationContext());
        // The push id is reported only once JPush has a registration id; updateChannelId also
        // skips the call when no employee or merchant is saved.
        if (!TextUtils.isEmpty(rid)) {
            updateChannelId(mContext, rid);
        }

        // Clears the three stored Bluetooth device entries so the new store starts without the
        // previously connected devices.
        SPUtils.put(mContext, "shuiximaiBleDevice", "");//切换门店后清空连接的蓝牙设备
        SPUtils.put(mContext, "xiaoPiaoBleDevice", "");//切换门店后清空连接的蓝牙设备
        SPUtils.put(mContext, "baiPaiBleDevice", "");//切换门店后清空连接的蓝牙设备
        // Cache deletion failures are only printed, so the store switch still finishes and
        // MainActivity is still restarted.
        try {
            ToolsUtils.delOkHttpCache(mContext);
            OkLogger.i("------->清理OKGO缓存");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报极光推送id
     */
    private static void updateChannelId(Context context, String channelId) {
        // Both ids must be saved; if either equals "" the user counts as offline and no request is
        // sent.
        String employeeId = (String) SPUtils.get(context, "employeeId", "");
        String merchantId = (String) SPUtils.get(context, "merchantId", "");
        if (employeeId.equals("")) { //用户离线
            return;
        }
        if (merchantId.equals("")) { //用户离线
            return;
        }
        // channelId is the only explicit parameter; the employee and merchant ids go along through
        // the common parameters that refreshParams set just before this call.
        OkGo.<LzyResponse<Void>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/setChannelId")
                .tag(context)//
                .params("channelId", channelId)
                .execute(new JsonCallback<LzyResponse<Void>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // There is no onError override, so a failed report is left to
                        // JsonCallback's default handling and does not block the switch.
                        OkLogger.i("上报成功------");
                    }

                });
    }

    /**
     * 员工选择
     */
    private static void employeeSelect(Activity mContext, String employee_Id, String employeeId, int type, String account, String pwd) {
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // already put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("employeeId", employee_Id);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse2<EmploeeSelectBean>>post("https://gw.laundry-shop.example/xyj-merchant/xyjacc/soa/employee/select")
                .tag(mContext)//
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse2<EmploeeSelectBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<LzyResponse2<EmploeeSelectBean>> response) {
                        List<EmploeeSelectBean> data = response.body().getData();
                        // A null list stops the flow with a toast; an empty list reaches the
                        // chooser with no entries.
                        if (data == null) {
                            ToastUtils.showShort("获取门店信息失败");
                            return;
                        }
                        // With exactly one merchant the chooser is skipped and isOnlyOne is true
                        // for the store dialog. With, for example, three merchants their names
                        // fill a three-slot array, and the picked index id selects data.get(id).
                        if (data.size() == 1) {
                            String pMid = data.get(0).getPMid();
                            String merchantId = data.get(0).getMerchantId();
                            String _id = data.get(0).get_id();
                            // relationId is saved as soon as a merchant is chosen, before the
                            // store request or the switch succeeds.
                            SPUtils.put(mContext, "relationId", _id);
                            int role = data.get(0).getRole();
                            // Type 1 with the merchant's pMid asks the same endpoint for that
                            // merchant's stores; the merchant name goes along as shop.
                            shopSelect(mContext, employee_Id, employeeId, 1, role, pMid, merchantId, account, pwd, data.get(0).getName(), true);
                        } else {
                            String[] typeValueList = new String[data.size()];
                            for (int i = 0; i < data.size(); i++) {
                                typeValueList[i] = data.get(i).getName();
                            }
                            DialogUtils.showDataListDialog(mContext, typeValueList, "选择商户", "请选择商户", new DialogUtils.MyDialogIdInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void determine(Dialog dialog, int id) {
                                    String pMid = data.get(id).getPMid();
                                    String merchantId = data.get(id).getMerchantId();
                                    String _id = data.get(id).get_id();
                                    SPUtils.put(mContext, "relationId", _id);
                                    int role = data.get(id).getRole();
                                    shopSelect(mContext, employee_Id, employeeId, 1, role, pMid, merchantId, account, pwd, data.get(id).getName(), false);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse2<EmploeeSelectBean>> response) {
                        showSelectError(mContext, response, "获取商户失败");
                    }
                });
    }

    /**
     * Shared failure dialog for both select steps; only the title differs between the merchant and
     * store requests.
     */
    private static void showSelectError(Activity mContext, Response<LzyResponse2<EmploeeSelectBean>> response, String title) {
        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
        DialogUtils.showMessageDialog(mContext, R.mipmap.img_error, title, httpErrorException.getInfo(), "关闭"
                , new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 门店选择
     */
    private static void shopSelect(Activity mContext, String employee_Id, String employeeId, int type, int role, String pMid, String merchantId, String account, String password, String shop, boolean isOnlyOne) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("employeeId", employee_Id);
            jsonObject.put("type", type);
            jsonObject.put("pMid", pMid);
            // merchantId is added only for roles other than 1 and 2. For example, role 3 with a
            // non-null merchantId sends it, while role 1 sends only employeeId, type and pMid.
            if (merchantId != null && role != 1 && role != 2) {
                jsonObject.put("merchantId", merchantId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse2<EmploeeSelectBean>>post("https://gw.laundry-shop.example/xyj-merchant/xyjacc/soa/employee/select")
                .tag(mContext)//
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse2<EmploeeSelectBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<LzyResponse2<EmploeeSelectBean>> response) {
                        List<EmploeeSelectBean> data = response.body().getData();
                        if (data == null) {
                            ToastUtils.showShort("获取门店信息失败");
                            return;
                        }
                        String[] typeValueList = new String[data.size()];
                        for (int i = 0; i < data.size(); i++) {
                            typeValueList[i] = data.get(i).getName();
                        }
                        // The merchant name from the previous step (shop) and the isOnlyOne flag
                        // are passed to the store dialog together with the store names.
                        DialogUtils.showShopDataListDialog(mContext, typeValueList, "选择门店", shop, "请选择门店", false, isOnlyOne, new DialogUtils.MyDialogIdInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void determine(Dialog dialog, int id) {
                                // The chosen store's merchantId and role replace the values from
                                // the merchant step, while pMid and employeeId are kept from
                                // earlier.
                                dialog.dismiss();
                                String merchantId = data.get(id).getMerchantId();
                                int role = data.get(id).getRole();
                                // TextUtils.isEmpty treats a null or empty saved password alike:
                                // switchMerchant switches by employeeId, otherwise forceLogout
                                // logs in again with phone and password.
                                if (TextUtils.isEmpty(password)) {
                                    switchMerchant(mContext, account, merchantId, employeeId, pMid, role);
                                }else{
                                    forceLogout(mContext, account, password, merchantId, employeeId, pMid, role);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse2<EmploeeSelectBean>> response) {
                        showSelectError(mContext, response, "获取门店失败");
                    }
                });

    }

    /**
     * 切换门店
     */
    private static void forceLogout(Activity mContext, String account, String password, String merchantId, String employeeId, String pMid, int role) {
        //切换成功后再保存新门店数据
        String rid = JPushInterface.getRegistrationID(mContext.getApplicationContext());
        // Preferences change only in onSuccess, so a rejected switch leaves the previous store's
        // saved ids in place.
        OkGo.<LzyResponse<LoginBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/forceLogoutWithMutiMode")
                .tag(mContext)//
                .params("merchantId", merchantId)
                .params("channelId", rid)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(mContext))
                .params("deviceNo", AppUtils.getIMEI(mContext))
                .params("phone", account)
                .params("password", password)
                .execute(new DialogCallback<LzyResponse<LoginBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                        // The saved employeeId is the one from the login bean's getEmployeeId, not
                        // the employee_Id sent to the select requests.
                        SPUtils.put(mContext, "employeeId", employeeId);
                        SPUtils.put(mContext, "merchantId", merchantId);
                        SPUtils.put(mContext, "pMid", pMid);
                        SPUtils.put(mContext, "role", role);
                        //切换完成需要更新一些全局参数————————————————————————————————
                        refreshParams(mContext);
                        //切换门店后，需要重新刷新列表
                        SPUtils.put(mContext, "isShopData", false);
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onError(Response<LzyResponse<LoginBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(mContext, R.mipmap.img_error, "切换门店失败", httpErrorException.getInfo(), "关闭"
                                , new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }
    /**
     * 切换门店
     */
    private static void switchMerchant(Activity mContext, String account, String merchantId, String employeeId, String pMid, int role) {
        //切换成功后再保存新门店数据
        String rid = JPushInterface.getRegistrationID(mContext.getApplicationContext());
        // This request sends employeeId instead of phone and password credentials, and it is used
        // when no password is saved.
        OkGo.<LzyResponse<LoginBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/switchMerchant")
                .tag(mContext)//
                .params("merchantId", merchantId)
                .params("deviceNo", AppUtils.getIMEI(mContext))
                .params("deviceType", AppUtils.isPadOrModelOrPhone(mContext))
                .params("channelId", rid)
                .params("employeeId", employeeId)
                .execute(new DialogCallback<LzyResponse<LoginBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                        SPUtils.put(mContext, "employeeId", employeeId);
                        SPUtils.put(mContext, "merchantId", merchantId);
                        SPUtils.put(mContext, "pMid", pMid);
                        // Unlike forceLogout, this path also saves the account back as LoginPhone
                        // before the common parameters are rebuilt.
                        SPUtils.put(mContext, "LoginPhone", account);
                        SPUtils.put(mContext, "role", role);
                        //切换完成需要更新一些全局参数————————————————————————————————
                        refreshParams(mContext);
                        //切换门店后，需要重新刷新列表
                        SPUtils.put(mContext, "isShopData", false);
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onError(Response<LzyResponse<LoginBean>> response) {
                        // Failure shows the same close-only error dialog as forceLogout, and
                        // nothing is written to SPUtils.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(mContext, R.mipmap.img_error, "切换门店失败", httpErrorException.getInfo(), "关闭"
                                , new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }
}
