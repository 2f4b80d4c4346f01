package com.gallerel.xiyijiang.ui.activity.other;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.dialog.BatchWashResultDialog;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.gallerel.xiyijiang.widget.dialog.OverdueNoticeMsgDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.imagelook.DialogOrderPitView;
import com.gallerel.xiyijiang.widget.imagelook.DialogSignView;
import com.gallerel.xiyijiang.widget.popwin.OrderDetailPopwin;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Order confirmation screen. It receives pull-to-refresh callbacks through
 * SwipeRefreshLayout.OnRefreshListener, and grant or deny results for runtime permissions through
 * EasyPermissions.PermissionCallbacks.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private boolean isPayAbnorma;

    private TextView tv_hint1;
    /**
     * Unlike the other boolean flags in this class, which all default to false, this one starts as
     * true.
     */
    private boolean isShowButton = true;
    private RelativeLayout rlxiaozhang;
    private String orderId, orderNo;
    private Button tv_tab_truepaybalance_1;
    private Button tv_tab_sign_1;
    private String washMark;
    private ImageView iv_verify;
    private View line_money;
    private TextView tv_zh_name, tv_money;
    private MemberBean memberBean;
    private RelativeLayout rl_hint;
    private OrdersBean ordersBean;
    private List<ClothesBean> mClothes;

    private LinearLayout zy_ll;
    private TextView header_tv_number;
    private ImageView btn_send_notice;
    private TextView tv_cancel;


    private TextView foot_tv_canvassWay;
    private LinearLayout sendInfoLayout;
    private TextView sendAddressText, sendTimeText, sendDescText;

    private RelativeLayout rl_wlgz;
    private TextView gz_tv_money, tv_wlgz, tv_wlgzTitle, tv_wlgzHint;
    private List<FlawImgBwan> mFlawImgBwans;
    private boolean isPrint;
    private int eventbusType;
    private boolean isEventBus;
    private LinearLayout ll_sign_and_send;
    /**
     * CALL_PHONE is a dangerous permission. From Android 6.0 on it must be granted at runtime, not
     * only declared in the manifest, before the app may place a call directly.
     */
    private String[] callPerssiom = {"android.permission.CALL_PHONE"};
    private RelativeLayout rl_phone;
    private ImageView iv_phone;
    /**
     * Both maps are created together with the activity, so they can be read or filled without a
     * null check. Looking up a key that was never put returns null, not an empty string.
     */
    private HashMap<String, String> washingMarkMap = new HashMap<>();
    private HashMap<String, String> childWashMap = new HashMap<>();
    private TextView copyText;
    private PopupWindow otherCodePop;
    private LinearLayout showWxQrLayout;
    private ImageView qrcodeImage, upDownImage, whatXxt;
    private TextView tv_qr_code_hint;

    private TextView tvMessageState;
    private Button btn_backhome;
    private int payShow, usedClothesPay;
    long bossTime;
    long userTime;
    // one year (365 days) in milliseconds
    long year = 31536000000L;
    private String tag = "";


    private LinearLayout mLiCollect;
    private LinearLayout mLiSign;  //签名
    private DialogSignView mDialogSignView;
    private DialogOrderPitView mDialogOrderPitView;
    private DialogNameView dialogView;
    private DialogNameView dialogView1;
    private int queryType;
    private int queryUrl;
    private TextView btnBatchDingMa;
    /**
     * This starts as an empty list rather than null, so iterating it or reading its size before
     * anything is added does nothing instead of throwing a NullPointerException.
     */
    private List<ClothesBean> selectClothesList = new ArrayList<>();
    int count = 0;
    private ClipboardManager mClipboardManager;

    private BatchWashResultDialog batchWashResultDialog;

    private String employeeId = "";
    /**
     * This also starts empty and non-null, for the same reason as selectClothesList.
     */
    private List<ClothesBean> waitDingMaList = new ArrayList<>();

    private CustomInfoDialog customInfoDialog;
    private OverdueNoticeMsgDialog overdueNoticeMsgDialog;

    private RefreshListView mListView;
    private SwipeRefreshLayout refreshLayout;

    private View mOtherContentView;

    private OrderDetailPopwin mOrderDetailPopwin;

    private CommonAdapter commonAdapter;

    private boolean partOfThe = false;

    private ImageView iv_head;
    private LinearLayout ll_head;

    private boolean isSignForAll = false;
    private LinearLayout ll_pay;

    private boolean factory30Flag = false;

    String washResultString = "";

    private RelativeLayout foot_rl_deliver;
    private RelativeLayout foot_rl_payment;
    private RelativeLayout foot_rl_status;
    private RelativeLayout foot_rl_discount;
    private RelativeLayout foot_rl_activity;
    private RelativeLayout foot_rl_card;
    private RelativeLayout foot_rl_status_group;
    private TextView foot_tv_payment;
    private TextView foot_tv_deliver;
    private TextView foot_tv_activity;
    private TextView foot_tv_status;
    private TextView foot_tv_status_group;
    private TextView foot_tv_discount;
    private TextView foot_tv_card;


    private LinearLayout foot_ll;
    private TextView footMaindanText;
    private RelativeLayout footMiandanLayout;
    private RelativeLayout foot_rl_guamenthod;
    private RelativeLayout foot_rl_guazhang;
    private TextView foot_tv_guamenthod;
    private TextView foot_tv_guazhang;
    private RelativeLayout foot_rl_urgent;
    private TextView foot_tv_urgent;

    private LinearLayout ll_top;
    private LinearLayout ll_canvass;
    private LinearLayout ll_tooka;

    private RelativeLayout rl_orderprice;//订单金额
    private TextView foot_tv_oderprice;//订单金额数字
    private RelativeLayout rl_clothes;//衣物清单
    private TextView foot_tv_1_lz;
    private TextView foot_tv_2_lz;
    private TextView foot_tv_3_lz;
    private TextView foot_tv_1;
    private TextView foot_tv_2;
    private TextView foot_tv_3;
    private TextView foot_tv_4;
    private TextView foot_tv_5;
    private TextView foot_tv_6;
    private TextView foot_tv_7;
    private TextView foot_tv_8;
    private TextView foot_tv_9;
    private TextView foot_tv_10;
    private TextView foot_tv_11;
    private TextView foot_tv_12;
    private TextView foot_tv_13;
    private TextView foot_tv_18;
    private TextView foot_tv2;
    private TextView foot_tv3;
    private TextView foot_tv4;
    private TextView foot_tv5;
    private TextView foot_tv6;
    private TextView foot_tv7;
    private TextView foot_tv8;
    private TextView foot_tv9;
    private TextView foot_tv10;
    private TextView foot_tv11;
    private TextView foot_tv12;
    private TextView foot_tv13;
    private TextView foot_tv18;
    private TextView foot_tv14_key;
    private TextView foot_tv14_value;
    private TextView foot_tv15_key;
    private TextView foot_tv15_value;
    private TextView foot_tv16_key;
    private TextView foot_tv16_value;
    private TextView foot_tv17_key;
    private TextView foot_tv17_value;
    private TextView foot_tv18_key;
    private TextView foot_tv18_value;
    private TextView foot_tv19_key;
    private TextView foot_tv19_value;
    private LinearLayout foot_ll_coupon;
    private LinearLayout foot_ll_yf_money;
    private LinearLayout foot_ll_wf_money;
    private View line_yf_money;
    private View line_wf_money;
    private TextView foot_tv_coupon;
    private TextView foot_tv_coupon_content;
    private TextView foot_tv_yf_money;
    private TextView foot_tv_wf_money;
    private TextView foot_tv_money;
    private LinearLayout foot_ll_money;
    private TextView foot_tv_phone;
    private TextView foot_tv_name;
    private TextView foot_tvcanvassWay;
    private TextView foot_tv_overTime;
    private LinearLayout ll_bottom_button;
    private View view_line;

    private int scrolledX = 0;

    /**
     * This overrides the BaseActivity hook. The returned value must be a layout resource id from
     * R.layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_determine;
    }

}
