/*
 * Runs the screen where staff record the garments a customer hands in and then move on to pricing.
 * Service categories load from cache or network into three linked views: tabs for the first level,
 * a radio strip for the second level, and one ListView of every second-level group with a
 * two-column grid of services. Tapping a service adds a ClothesInfo to clothesInfoList, either
 * merged locally or posted to an existing order, and upCountUi refreshes the basket badge and the
 * next button. The next button picks a customer (request 21), creates the order, or opens
 * ReceiveScanActivity (request 8); results 8 and 35 rebuild the basket from the returned order.
 * setData must fill service before loadGridView fills subTypeList and subTypeCount, because tab
 * positions, radio indexes and list rows are all mapped through these three lists. finish is
 * intercepted so that an urgent order has its urgent flag cleared first.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.ContainIdBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.GoodsTypeBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderIdInfo;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ServiceBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.request.ClothesInfo;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.SearchProductActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.pinyin.SortModel;
import com.gallerel.xiyijiang.widget.AddWidget;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.MaxHeightRecyclerView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CustomNameDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 收衣开单页面
 */
public class ReceiveClothesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true on every path that must close the page without calling clearUrgentOrder: load
     * errors, the close events, and a successful clear.
     */
    private boolean cancleUrgent;//标记是否取消加急

    /**
     * Tab positions and the index used by setListViewSelection are both used as indexes into this
     * list, so its order must match the tab order.
     */
    private List<GoodsTypeBean.ServiceTypeBean> service;//服务类型(一级分类)
    private HorizontalScrollView mHScroll;
    private RadioGroup mRGScroll;
    private ListView listview;//二级分类
    private OrdersBean mOrdersBean;
    /**
     * All second-level groups of every category, flattened in service order; this is the
     * ListView's data, one row per group.
     */
    private List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypeList;//二级
    /**
     * Running totals of subTypeList.size() after each category. Categories with 1, 3 and 2 groups
     * give [1, 4, 6], so the category at tab 2 starts at row subTypeCount.get(1) = 4.
     */
    private List<Integer> subTypeCount;//存放listview的位置
    private CommonAdapter mListAdapter;
    /**
     * When isFrsit is false, one entry per category with a count. When it is true, each tap adds
     * its own server-backed entry.
     */
    private List<ClothesInfo> clothesInfoList;//添加的衣物数据(记录购物车的数据也用此数据)
    /**
     * Rebuilt for each add animation and read by its update listener; mCurrentPosition receives
     * the point on the curve for each frame.
     */
    private PathMeasure mPathMeasure;
    private float[] mCurrentPosition = new float[2];
    private TextView mTvGoodscount;
    private LinearLayout mLlBasketPrice;
    private CoordinatorLayout root_content;//内容跟布局
    private ImageView mImgBasket;//购物车图片
    private View blackview;//底部弹出背景View
    private BottomSheetBehavior behaviorCar;//底部弹出的close跟open
    private MaxHeightRecyclerView mCarRecyclerview;//底部弹出展示的列表数据
    private CarAdapter carAdapter;//底部弹出展示列表数据的适配器
    private Button mTvNext;
    private String userId;
    private String orderId;
    private String merchantId;
    private LinearLayout ll_user;
    private TextView tv_uname;
    private ImageView img_user;
    private TextView tv_uphone;

    private TabLayout tabLayout;
    /**
     * Also set to true after a pricing result returns. It switches addColthe to server adds and
     * makes the basket rows read-only.
     */
    private boolean isFrsit;//判断是否是先选取了客户，然后再添加衣物的
    @Override
    public int getLayoutId() {
        return R.layout.activity_receive_clothes;
    }
    @Override
    public void initUI() {
        setToolBarTitle("收衣开单");
        EventBus.getDefault().register(this);

        service = new ArrayList<>();
        //从首页跳转时如果有orderId则表思接单时就选取了客户
        orderId = getIntent().getStringExtra("orderId");
        // A non-empty orderId means the order already exists on the server, so garments are added
        // to it directly rather than merged locally.
        if (!TextUtils.isEmpty(orderId)){
            isFrsit=true;
        }
        userId = getIntent().getStringExtra("userId");
        merchantId = getIntent().getStringExtra("merchantId");
        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        String wxname = getIntent().getStringExtra("wxname");
        root_content = findViewById(R.id.root_content);
        mImgBasket = findViewById(R.id.img_basket);
        // The list is edited in place by the basket adapter and its AddWidget rows, so every view
        // reads this same instance.
        clothesInfoList = new LinkedList<>();
        subTypeList = new ArrayList<>();
        subTypeCount = new ArrayList<>();
        blackview = findViewById(R.id.blackview);
        mLlBasketPrice = findViewById(R.id.ll_basket_price);
        mCarRecyclerview = findViewById(R.id.car_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mCarRecyclerview.setLayoutManager(mLayoutManager);
        mCarRecyclerview.setItemAnimator(new DefaultItemAnimator());

        mTvNext = findViewById(R.id.tv_next);
        tabLayout=findViewById(R.id.tabLayout);
        mTvGoodscount= findViewById(R.id.tv_goods_count);

        ll_user = findViewById(R.id.ll_user);
        tv_uname = findViewById(R.id.tv_uname);
        tv_uphone = findViewById(R.id.tv_uphone);
        img_user = findViewById(R.id.img_user);

        ll_user.setOnClickListener(this);
        blackview.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mLlBasketPrice.setOnClickListener(this);

        behaviorCar = BottomSheetBehavior.from(findViewById(R.id.car_container));
        // The dim backdrop is shown only while the sheet moves or is open. It fades with
        // slideOffset (0 when collapsed, 1 when expanded) and is hidden once the sheet settles
        // collapsed or hidden.
        behaviorCar.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    blackview.setVisibility(View.GONE);
                }
            }
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                blackview.setVisibility(View.VISIBLE);
                ViewCompat.setAlpha(blackview, slideOffset);
            }
        });
        mHScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        mRGScroll = findViewById(R.id.rg_scroll);
        listview = findViewById(R.id.listview);

        // Uses convertPosition rather than convert because the last row needs its height set from
        // its position.
        mListAdapter = new CommonAdapter<GoodsTypeBean.ServiceTypeBean.SubTypeBean>(this, subTypeList, R.layout.item_clothes) {
            @Override
            public void convertPosition(ViewHolder helper, GoodsTypeBean.ServiceTypeBean.SubTypeBean item, int position) {
                // A group with a parent is shown as "parent-name", so groups with the same name
                // under different categories stay distinct.
                String parentTypeName = item.getParentTypeName();
                if (parentTypeName==null){
                    helper.setText(R.id.tv_name,item.getName());
                }else{
                    helper.setText(R.id.tv_name, parentTypeName + "-" + item.getName());
                }
                AutoGridView gridView = helper.getView(R.id.gv_item);
                gridView.setNumColumns(2);
                // Kept for the click listener, so a grid position maps back to the ServiceBean
                // shown at that cell.
                List<ServiceBean> serviceBeen = item.getService();
                gridView.setAdapter(new CommonAdapter<ServiceBean>(ReceiveClothesActivity.this, item.getService(), R.layout.item_service_select) {
                    @Override
                    public void convert(ViewHolder helper, ServiceBean item) {
                        helper.setText(R.id.tv_type, item.getName());
                        List<DryCleanPriceBean> dryCleanPrice = item.getDryCleanPrice();
                        // The price comes from the first DryCleanPriceBean marked main-dry. With
                        // no list, an empty list or no main-dry entry it stays 0, and the 面议 label
                        // is shown.
                        long price=0;
                        if (dryCleanPrice!=null&&dryCleanPrice.size()>0){
                            for(DryCleanPriceBean bean:dryCleanPrice){
                                if (bean.isMainDry()){
                                    price=bean.getPrice();
                                    break;
                                }
                            }
                        }
                        //面议
                        if (price==0){
                            helper.setText(R.id.tv_price,"面议");
                        }else{
                            // If AmountUtils.changeF2Y throws, the exception is only printed and
                            // tv_price is not set by this call.
                            try {
                                helper.setText(R.id.tv_price, "￥"+ AmountUtils.changeF2Y(price));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        ServiceBean serviceBean = serviceBeen.get(position);
                        TextView textView = (TextView) view.findViewById(R.id.tv_type);
                        // The "自定义" entry opens a name dialog first; its callback stores the typed
                        // name on the bean and then calls addColthe.
                        if (serviceBean.getName().equals("自定义")){
                            // 自定义名称
                            hintEdit(textView,serviceBean);
                        }else{
                            addColthe(textView, serviceBean);
                        }
                    }
                });
                LinearLayout ll_content = helper.getView(R.id.ll_content);
                //最后一个衣物种类
                if (position==subTypeList.size()-1){
                    //先获取控件的高度
                    int height = listview.getHeight();
                    // measure(0, 0) measures with unspecified specs, so measuredHeight is the
                    // row's natural content height.
                    ll_content.measure(0,0);
                    int measuredHeight = ll_content.getMeasuredHeight();
                    //如果listview的高度大于item的高度重新设置item的高度为listview的高度防止滑动被拦截
                    if (height>measuredHeight){
                        ll_content.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
                    }else{
                        ll_content.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }else{
                    // Rows are recycled, so every other row is reset to wrap_content; otherwise it
                    // could keep the stretched height of an earlier last row.
                    ll_content.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        };
        listview.setAdapter(mListAdapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll fires on every pixel of movement, so the tab sync runs only when the first
            // visible row index changes.
            int tempVisibleItem;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (tempVisibleItem != firstVisibleItem) {
                    OkLogger.i("--firstVisibleItem-->" + firstVisibleItem);
                    synchronized (this) {
                        //滑动到一级分类开始的位置时候
                        GoodsTypeBean.ServiceTypeBean.SubTypeBean sBean = subTypeList.get(firstVisibleItem);
                        //遍历Tablayout
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            String id = (String)tab.getTag();
                            String parentId=null;
                            IdBean idParent = sBean.getParentId();
                            if (idParent!=null){
                                parentId = idParent.get$oid();
                            }
                            if (id.equals(parentId)||id.equals(sBean.get_id().get$oid())) {
                                // A programmatic select leaves the tab view unpressed, so
                                // onTabSelected rebuilds the radio strip with isSub false and the
                                // list is not moved back.
                                tab.select();

                                // Radio button k was built from subtype k of this category in
                                // setSecondMenu, so the matching subtype index is also the button
                                // index.
                                List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypeBeanList = service.get(tab.getPosition()).getSubType();
                                for (int k=0;k<subTypeBeanList.size();k++){
                                    GoodsTypeBean.ServiceTypeBean.SubTypeBean subTypeBean = subTypeBeanList.get(k);
                                    if (subTypeBean.get_id().get$oid().equals(sBean.get_id().get$oid())){
                                        if (mRGScroll.getChildCount()>0){
                                            // check() fires onCheckedChanged, but that listener
                                            // returns early for buttons that are not pressed, so
                                            // the list does not jump.
                                            mRGScroll.check(mRGScroll.getChildAt(k).getId());
                                        }
                                        break;
                                    }
                                }

                                break;
                            }
                        }

                    }
                }
                tempVisibleItem = firstVisibleItem;
            }
        });

        zhuGeTrack("收衣页面访问量");
        carAdapter = new CarAdapter(this);
        //收衣页面上直接选取客户的view显示 userId!=null
        if (userId!=null){
            ll_user.setVisibility(View.VISIBLE);
            tv_uname.setText(name);
            if (name==null||name.length()==0){
                tv_uname.setText(wxname);
            }
            tv_uphone.setText(phone);
            mTvNext.setText("验衣划价");
            img_user.setVisibility(View.GONE);
            ll_user.setEnabled(false);
        }
        // The list is still empty here, so the badge is hidden, and the next button is disabled
        // only if a customer is already set.
        upCountUi();//更新显示UI
    }
    /**
     * 收起购物车
     */
    private void closeBottomSheet() {
        // Only an expanded sheet is collapsed, so calling this when the basket is closed or
        // half-dragged changes nothing.
        if (behaviorCar.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behaviorCar.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    /**
     * 显示购物车
     */
    private void showBottomSheet() {
        // Toggles the sheet: expanded becomes collapsed, and any other state becomes expanded.
        if (behaviorCar.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behaviorCar.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            behaviorCar.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
    @Override
    public void initData() {
        //这里判断是否是由复/次计费跳入的收衣页面，如果是则进入计费页面
        boolean isReBilling = getIntent().getBooleanExtra("isReBilling", false);
        if (isReBilling){

            Intent intent2 = new Intent(this, ReceiveScanActivity.class);
            intent2.putExtra("orderId", orderId);
            intent2.putExtra("userId", userId);
            intent2.putExtra("merchantId", merchantId);
            // The passed clothSize is used as the base, and the count of every basket entry is
            // added to it.
            int size=getIntent().getIntExtra("clothSize", 0);
            for (ClothesInfo clothesInfo : clothesInfoList) {
                size += clothesInfo.getCount();
            }
            intent2.putExtra("clothSize", size);
            startActivityForResult(intent2, 35);

        }else{

            loadDataMerchantServiceType();//加载网络请求
            //如果是选择客户时传过来的一些值或者是客户搜索跳转过来的数据
            Intent intent = getIntent();
            selectedUserUpdateUi(intent);

        }

        //弹出营业时间提示对话框
        int shopValue = (int) SPUtils.get(GApp.getgApp().getApplicationContext(), "shopValue", 0);
        if (shopValue==0) {
            DialogUtils.showShopValueDialog(this);
        }

    }
    /**
     * 网络请求，获取数据
     */
    private void loadDataMerchantServiceType() {
        // Read from preferences and not from the field, so the cache key follows the signed-in
        // merchant rather than the intent extra.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<GoodsTypeBean>> request = OkGo.<LzyResponse<GoodsTypeBean>>post(Urls.getServiceWithTypes)
                .tag(this)
                .cacheKey(Urls.getServiceWithTypes + "_merchantId_2023" + merchantId)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        request.execute(new DialogCallback<LzyResponse<GoodsTypeBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<GoodsTypeBean>> response) {
                OkLogger.i("网络请求--》loadDataMerchantServiceType");
                setData(response.body().data);
            }

            @Override
            public void onCacheSuccess(Response<LzyResponse<GoodsTypeBean>> response) {
                super.onCacheSuccess(response);
                OkLogger.i("使用缓存--》loadDataMerchantServiceType");
                setData(response.body().data);
            }

            @Override
            public void onError(Response<LzyResponse<GoodsTypeBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Both error paths set cancleUrgent before finish, so closing here never starts
                // the urgent-clear request. For non-503 errors only the dialog's confirm button
                // closes the page.
                if (httpErrorException.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    cancleUrgent = true;
                    finish();
                } else {
                    DialogUtils.showMessageDialog(ReceiveClothesActivity.this, R.mipmap.img_error, "品类获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            cancleUrgent = true;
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
    /**
     * 设置数据：常用品类作为第一个一级分类，再加入后台返回的分类
     * @param goodsTypeBean
     */
    private void setData(GoodsTypeBean goodsTypeBean) {
        List<ServiceBean> commUseService = goodsTypeBean.getCommUseService();
        if (commUseService != null && commUseService.size() > 0) {
            // The common-use services are wrapped as a category with one group and put first, so
            // they become tab 0 and the first rows of the list.
            GoodsTypeBean.ServiceTypeBean serviceTypeBean = new GoodsTypeBean.ServiceTypeBean();
            serviceTypeBean.setName("常用");
            serviceTypeBean.set_id(new IdBean("-1"));
            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subType=new ArrayList<>();
            GoodsTypeBean.ServiceTypeBean.SubTypeBean subTypeBean=new GoodsTypeBean.ServiceTypeBean.SubTypeBean();
            subTypeBean.setName("常用");
            subTypeBean.set_id(new IdBean("- 1"));
            subTypeBean.setService(commUseService);
            subType.add(subTypeBean);
            serviceTypeBean.setSubType(subType);
            service.add(serviceTypeBean);
        }
        service.addAll(goodsTypeBean.getServiceType());
        for (GoodsTypeBean.ServiceTypeBean serviceTypeBean : service) {
            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subType = serviceTypeBean.getSubType();
            if (subType != null) {
                //一级分类显示控制：某一级分类只有一个二级分类的时候就显示二级分类的名字，或某个一级分类有很多二级分类则显示一级分类的名字
                TabLayout.Tab tab = tabLayout.newTab();
                View view=View.inflate(this, R.layout.item_tabname, null);
                TextView tabName = (TextView) view.findViewById(R.id.tv_name);
                if (subType.size()==1) {
                    tabName.setText(subType.get(0).getName());
                    tab.setTag(subType.get(0).get_id().get$oid());
                }else if (subType.size()>1) {
                    tabName.setText(serviceTypeBean.getName());
                    tab.setTag(serviceTypeBean.get_id().get$oid());
                }
                tab.setCustomView(view);
                tabLayout.addTab(tab);
            }
        }
        // item切换时候会执行该方法
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // item被选中时，设置二级分类数据
                View tabView = (View) tab.getCustomView().getParent();
                setSecondMenu(service.get(tab.getPosition()).getSubType(),tabView.isPressed());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //初始化二级菜单
        if (service !=null && service.size()>0){
            setSecondMenu(service.get(0).getSubType(),true);
        }
        //设置二级菜单切换事件
        mRGScroll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                View checkView = radioGroup.findViewById(i);
                // Ignores checks made in code by setSecondMenu or the scroll sync, so only a tap
                // moves the list.
                if (!checkView.isPressed()) {
                    return;
                }
                // The button's index within the strip equals the subtype's index within the
                // selected category.
                int location = mRGScroll.indexOfChild(checkView);
                setListViewSelection(location);

            }
        });
        loadGridView();
    }
    /**
     * 把所有一级分类下的二级分类加入列表，并记录每个一级分类结束的位置
     */
    private void loadGridView() {
        for (GoodsTypeBean.ServiceTypeBean bean : service) {
            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subType = bean.getSubType();
            subTypeList.addAll(subType);
            // Example: groups of sizes 1, 3 and 2 push 1, 4 and 6.
            subTypeCount.add(subTypeList.size());
        }
        mListAdapter.notifyDataSetChanged();
    }
    /**
     * 根据一级菜单，添加二级菜单
     * @param subTypeBeanList 二级菜单list
     * @param isSub 是否需要默认选中二级第一个
     */
    private void setSecondMenu(
            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypeBeanList,
            boolean isSub
    ) {
        // Rebuilt on each tab change. A category with exactly one group hides the strip, because
        // its single group is already named on the tab.
        mRGScroll.removeAllViews();//移除二级所有控件
        if (subTypeBeanList.size() == 1) {
            mRGScroll.setVisibility(View.GONE);
        } else {
            mRGScroll.setVisibility(View.VISIBLE);
        }
        //动态添加item, 因为是动态view, 所以只能用ColorStateList
        for (int i = 0; i < subTypeBeanList.size(); i++) {
            RadioButton rb = new RadioButton(this);
            // A null-bitmap drawable removes the radio circle, leaving only the text on the
            // selector background.
            rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));

            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // Converts 16 dp and 4 dp to pixels, so spacing scales with screen density.
            lp.setMargins(DisplayUtils.dip2px(this, 16), 0, 0, 0);//间隔
            rb.setLayoutParams(lp);
            rb.setPadding(DisplayUtils.dip2px(this, 16), DisplayUtils.dip2px(this, 4), DisplayUtils.dip2px(this, 16), DisplayUtils.dip2px(this, 4));
            rb.setText(subTypeBeanList.get(i).getName());
            ColorStateList colorStateList = getResources().getColorStateList(R.drawable.selector_appointment_textcolor);
            rb.setTextColor(colorStateList);//字体颜色
            rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_receive_clothes_tab));
            mRGScroll.addView(rb);
            // Only the first button is checked, and the list moves to the start of this category
            // only when isSub is true.
            if (isSub && i == 0) {//设置默认选中二级第一个
                rb.setChecked(true);
                setListViewSelection(i);
            }
        }
    }


    /**
     * add 商品、 并展示Animal动画
     */
    private void addCart(TextView mTvselectColthe) {
        //1. 创建出执行动画的主题---->商品icon
        final ImageView goods = new ImageView(this);
        goods.setImageResource(R.drawable.yifu_rca);
        // A 100×100 px icon placed at the top-left of root_content. Its translation values are
        // therefore coordinates inside root_content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        root_content.addView(goods, params);
        //设置浮层阴影
        goods.setElevation(35);
        //2. 计算动画开始/结束点的坐标的准备工作
        //得到父布局的起始点坐标（用于辅助计算动画开始/结束时的点的坐标）
        int[] parentLocation = new int[2];
        root_content.getLocationInWindow(parentLocation);
        //得到商品图片（商品分类）的坐标（用于计算动画开始的坐标）
        int startLoc[] = new int[2];
        mTvselectColthe.getLocationInWindow(startLoc);
        //得到购物车图片的坐标（用于计算动画结束后的坐标）
        int endLoc[] = new int[2];
        mImgBasket.getLocationInWindow(endLoc);
        //3. 正式开始计算动画开始/结束的坐标
        //开始掉落的商品的起始点：商品起始点-父布局起始点+该商品图片的一半
        float startX = startLoc[0] - parentLocation[0] + mTvselectColthe.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + mTvselectColthe.getHeight() / 2;
        //商品掉落后的终点坐标：购物车起始点-父布局起始点+购物车图片的1/5
        float toX = endLoc[0] - parentLocation[0] + mImgBasket.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];
        //4.计算中间动画的插值坐标（贝塞尔曲线）（其实就是用贝塞尔曲线来完成起终点的过程）
        //开始绘制贝塞尔曲线
        Path path = new Path();
        //移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        //使用二阶贝塞尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        //mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        mPathMeasure = new PathMeasure(path, false);
        //★★★属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        // The animator runs over the curve's length in 500 ms at constant speed, since the
        // interpolator is linear.
        valueAnimator.setDuration(500);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
                float value = (Float) animation.getAnimatedValue();
                // ★★★★★获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength)，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                //mCurrentPosition此时就是中间距离点的坐标值
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        // 开始执行动画
        valueAnimator.start();
        // 动画结束后的处理
        valueAnimator.addListener(new Animator.AnimatorListener() {
            // Listener for the animation's end: the icon view is removed so flights don't
            // accumulate, then the basket count is refreshed.
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // 把移动的图片imageview从父布局里移除
                root_content.removeView(goods);
                upCountUi();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    /**
     * 添加衣物
     */
    private void addColthe(TextView textView, ServiceBean serviceBean) {
        ClothesInfo clothesInfo = new ClothesInfo();
        // The service id is the cid, which is the key used for merging.
        clothesInfo.setCid(serviceBean.get_id().get$oid());
        // canMerge is false for "自定义" items. Those are always added as new entries so each keeps
        // its own typed name. Other items with the same cid only raise the count of the existing
        // entry.
        boolean canMerge= true;
        if (serviceBean.getName().equals("自定义")){
            canMerge=false;
            clothesInfo.setName(serviceBean.getZdyName());
        }else{
            clothesInfo.setName(serviceBean.getName());
        }
        clothesInfo.setCount(1);
        //未先选取客户时，在本地合并相同品类；否则直接添加到订单
        if(!isFrsit){
            boolean isInfo = false;
            for (int i = 0; i < clothesInfoList.size(); i++) {
                ClothesInfo clothesInfo1 = clothesInfoList.get(i);
                // Tapping the same ordinary service twice gives one entry with count 2. Tapping
                // "自定义" twice gives two entries, each with count 1.
                if (clothesInfo1.getCid().equals(clothesInfo.getCid())&&canMerge) {
                    clothesInfo1.setCount(clothesInfo1.getCount() + 1);
                    isInfo = true;
                    break;
                }
            }
            if (!isInfo) {
                clothesInfoList.add(clothesInfo);
            }
            // A null textView comes from the search result path; it has no source point, so the
            // count updates at once. Devices below API 21 also skip the animation.
            if (textView!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addCart(textView);
            } else {
                upCountUi();
            }
        }else{
            addClothesByOrderId(textView,clothesInfo);
        }
    }

    /**
     * Any exception from building or showing the dialog is only printed, and no garment is added.
     */
    private void hintEdit(final TextView tv_goods_name, final ServiceBean serviceBean){
        try {
            CustomNameDialog customNameDialog = new CustomNameDialog(this, R.style.myDialogTheme, "自定义衣物名称");
            customNameDialog.show();
            // Forces the keyboard open so the name can be typed at once.
            customNameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            customNameDialog.setOnClickListener(new CustomNameDialog.OnClickListener() {
                @Override
                public void backCredLint(String string) {
                    // The typed name is stored on the adapter's ServiceBean itself; addColthe
                    // reads it back through getZdyName.
                    serviceBean.setZdyName(string);
                    addColthe(tv_goods_name, serviceBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one garment as JSON to the order in orderId. Only on success is it appended to the
     * basket, as its own entry carrying the server id and count 1.
     */
    private void addClothesByOrderId(final TextView textView,final ClothesInfo clothesInfo){
        Gson gson=new Gson();
        OkGo.<LzyResponse<ContainIdBean>>post("https://api.laundry.example/xyjacc/soa/appApi/addClothesByOrderId")
                .tag(this)
                .params("orderId", orderId)
                .params("clothesInfo",gson.toJson(clothesInfo))
                .execute(new JsonCallback<LzyResponse<ContainIdBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<ContainIdBean>> response) {
                        //加入购物车
                        clothesInfo.setId(null);
                        clothesInfo.setId(response.body().getData().getId().get$oid());
                        clothesInfo.setCount(1);
                        clothesInfoList.add(clothesInfo);
                        if (textView!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            addCart(textView);
                        } else {
                            upCountUi();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ContainIdBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // On failure nothing is added to the basket; the shared error helper
                        // handles the message.
                        ToolsUtils.httpOnErrorPublicMethod(ReceiveClothesActivity.this,"添加失败",httpErrorException);
                    }
                });
    }
    /**
     * set listview key position
     */
    private void setListViewSelection(int position) {
        // Converts a button index within the selected tab into a global list row by adding the end
        // total of the previous tab. With subTypeCount [1,4,6], tab 2 and button 1, the row is 4 +
        // 1 = 5.
        int count = position;
        position = tabLayout.getSelectedTabPosition() - 1;
        if (position < 0) {
            count += 0;
        } else {
            count += subTypeCount.get(position);
        }
        // Clearing focus and posting the selection lets it apply after any pending layout, such as
        // rows just added by loadGridView.
        listview.clearFocus();
        final int finalCount = count;
        listview.post(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(finalCount);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The backdrop is visible only while the sheet is open or moving, so this tap acts as
            // a close.
            case R.id.blackview:
                showBottomSheet();
                break;
            case R.id.ll_basket_price:  //查看购物车
                // An empty basket never opens the sheet.
                if (clothesInfoList.size() == 0) {
                    return;
                }
                createPopup();
                showBottomSheet();
                zhuGeTrack("收衣页面-【收衣篮】按钮点击量");
                break;
            case R.id.ll_user:
                Intent intent=new Intent(this, SelectCustomerActivity.class);
                intent.putExtra("orderId",orderId);
                startActivityForResult(intent, 21);
                break;
            case R.id.tv_next:
                // Stops double taps from creating two orders or starting pricing twice.
                if (isFastClick()){
                    return;
                }
                if(userId!=null){
                    //如果是点击验衣划价按钮调用创建订单接口
                    if (!isFrsit && TextUtils.isEmpty(orderId)){
                        createOrder();
                    }else{
                        Intent intent2 = new Intent(this, ReceiveScanActivity.class);
                        intent2.putExtra("orderId", orderId);
                        intent2.putExtra("userId", userId);
                        intent2.putExtra("merchantId", merchantId);
                        int size=0;
                        for (ClothesInfo clothesInfo : clothesInfoList) {
                            size += clothesInfo.getCount();
                        }
                        intent2.putExtra("clothSize", size);
                        startActivityForResult(intent2, 8);
                    }
                }else{
                    // No customer yet: the button opens the customer picker, and its result
                    // returns through request 21.
                    Intent intent2=new Intent(this, SelectCustomerActivity.class);
                    intent2.putExtra("orderId",orderId);
                    startActivityForResult(intent2, 21);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 展示购物车
     */
    private void createPopup() {
        // The adapter gets the same list object, so AddWidget edits change clothesInfoList
        // directly.
        carAdapter.setmDate(clothesInfoList);
        mCarRecyclerview.setAdapter(carAdapter);
        //获取控件的高度
        mCarRecyclerview.measure(0, 0);
    }
    /**
     * 更新底部UI
     */
    private void upCountUi() {
        // The button label tells whether a customer is set. Only the 验衣划价 label is enabled or
        // disabled here; before a customer is chosen, the button stays usable to open the picker.
        String label = mTvNext.getText().toString();
        if (clothesInfoList.size() > 0) {
            mTvGoodscount.setVisibility(View.VISIBLE);
            if (label.equals("验衣划价")){
                mTvNext.setEnabled(true);
                mTvNext.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            int size=0;
            // The badge shows total garments, not entries: entries with counts 2 and 1 show "3".
            for (ClothesInfo clothesInfo : clothesInfoList) {
                size += clothesInfo.getCount();
            }
            mTvGoodscount.setText(String.valueOf(size));
        } else {
            // Emptying the basket also collapses the sheet so no empty list stays open.
            closeBottomSheet();
            mTvGoodscount.setVisibility(View.GONE);
            if (label.equals("验衣划价")){
                mTvNext.setEnabled(false);
                mTvNext.setBackgroundColor(getResources().getColor(R.color.color_text));
            }
        }
    }
    /**
     * 创建订单
     */
    private void createOrder() {
        //转化成json串
        Gson gson=new Gson();
        // Each entry is repeated count times, so an entry with count 3 goes out as three identical
        // JSON objects, one per garment.
        List<ClothesInfo> upCothesInfoList=new LinkedList<>();
        for (ClothesInfo clothesInfo : clothesInfoList) {
            for (int i=0;i<clothesInfo.getCount();i++){
                upCothesInfoList.add(clothesInfo);
            }
        }
        String json = gson.toJson(upCothesInfoList);
        OkLogger.i("json:::"+json);
        PostRequest<LzyResponse<OrderIdInfo>> request = OkGo.<LzyResponse<OrderIdInfo>>post("https://api.laundry.example/xyjacc/soa/appApi/createOrder")
                .tag(this)
                .params("clothesInfo",json);
        // When orderId is set, the same call updates that order; the loading and error texts
        // switch to their update wording.
        if (orderId!=null){
            request.params("orderId",orderId);
        }
        request.execute(new DialogCallback<LzyResponse<OrderIdInfo>>(this,orderId!=null?"订单更新中...":"订单创建中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrderIdInfo>> response) {
                        closeBottomSheet();
                        String noworderId = response.body().getData().getOrderId().get$oid();
                        Intent intent = new Intent(ReceiveClothesActivity.this, ReceiveScanActivity.class);
                        intent.putExtra("orderId", noworderId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("merchantId", merchantId);
                        int size=0;
                        for (ClothesInfo clothesInfo : clothesInfoList) {
                            size += clothesInfo.getCount();
                        }
                        intent.putExtra("clothSize", size);
                        // The new id is kept, so later taps on next go straight to pricing instead
                        // of creating another order.
                        orderId=noworderId;
                        startActivityForResult(intent, 8);
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrderIdInfo>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ReceiveClothesActivity.this,orderId!=null?"订单更新失败":"订单创建失败",httpErrorException);
                    }
                });
    }

    /**
     * Used for both the launching intent and the customer picker result. It acts only when phone,
     * merchantId and userId are all present, and otherwise leaves everything unchanged.
     */
    private void selectedUserUpdateUi(Intent data) {
        //返回用户姓名 手机号 订单的获取和创建也需要userId merchantId
        if(data.hasExtra("phone")&&data.hasExtra("merchantId")&&data.hasExtra("userId")){
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            merchantId=data.getStringExtra("merchantId");
            userId=data.getStringExtra("userId");
            String wxname = data.getStringExtra("wxname");
            ll_user.setVisibility(View.VISIBLE);
            tv_uname.setText(name);
            if(TextUtils.isEmpty(name)){
                tv_uname.setText(wxname);
            }
            tv_uphone.setText(phone);
            mTvNext.setText("验衣划价");
            upCountUi();
            // If garments were already picked, the flow goes on at once: to pricing when the order
            // exists, or to createOrder otherwise.
            if (clothesInfoList.size()>0){
                if (isFrsit){
                    Intent intent2 = new Intent(this, ReceiveScanActivity.class);
                    intent2.putExtra("orderId", orderId);
                    intent2.putExtra("userId", userId);
                    intent2.putExtra("merchantId", merchantId);
                    int size=0;
                    for (ClothesInfo clothesInfo : clothesInfoList) {
                        size += clothesInfo.getCount();
                    }
                    intent2.putExtra("clothSize", size);
                    startActivityForResult(intent2, 8);
                }else{
                    createOrder();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 8:
                if (resultCode==RESULT_OK){
                    // The returned order is now the basket's source, so later adds go to the
                    // server and basket rows become read-only.
                    isFrsit=true;
                    Bundle bundle = data.getExtras();
                    mOrdersBean = (OrdersBean) bundle.getSerializable("ordersBean");
                    merchantId = bundle.getString("merchantId");
                    if (mOrdersBean!=null&&mOrdersBean.getUserId()!=null&&!TextUtils.isEmpty(mOrdersBean.getUserId().get$oid())){
                        userId = mOrdersBean.getUserId().get$oid();
                        String contact = mOrdersBean.getContact();
                        if(!TextUtils.isEmpty(contact)){
                            tv_uname.setText(contact);
                        }
                        String phone = mOrdersBean.getPhone();
                        if(!TextUtils.isEmpty(phone)){
                            tv_uphone.setText(phone);
                        }
                        // The basket is rebuilt from the order's clothes, one entry per returned
                        // ClothesBean, only when the order carries a user id.
                        clothesInfoList.clear();
                        for (ClothesBean clothesBean : mOrdersBean.getClothes()) {
                            ClothesInfo clothesInfo=new ClothesInfo();
                            clothesInfo.setId(clothesBean.getId().get$oid());
                            clothesInfo.setCid(clothesBean.getCid().get$oid());
                            clothesInfo.setName(clothesBean.getName());
                            clothesInfoList.add(clothesInfo);
                        }
                    }
                    upCountUi();
                }
                break;
            case 21:
                if(resultCode==RESULT_OK){
                    selectedUserUpdateUi(data);
                }
                break;

            case 18:
                // The searched product opens its tab when the tab tag matches the parent or group
                // id. It is added only once its exact group is found in that tab and the strip has
                // buttons.
                if (resultCode==RESULT_OK){
                    SortModel sortModel= (SortModel) data.getSerializableExtra("sortModel");
                    for (int i=0;i<tabLayout.getTabCount();i++){
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        String id = (String)tab.getTag();
                        //一级分类满足一个条件即可
                        if (id.equals(sortModel.getParentId())||id.equals(sortModel.getSubId())) {
                            tab.select();
                            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypeBeanList = service.get(tab.getPosition()).getSubType();
                            for (int k=0;k<subTypeBeanList.size();k++){
                                GoodsTypeBean.ServiceTypeBean.SubTypeBean subTypeBean = subTypeBeanList.get(k);
                                //二级分类必须匹配，这样二级分类才能展示品类
                                if (subTypeBean.get_id().get$oid().equals(sortModel.getSubId())){
                                    if (mRGScroll.getChildCount()>0){
                                        mRGScroll.check(mRGScroll.getChildAt(k).getId());
                                        setListViewSelection(k);
                                        //直接加入购物车
                                        ServiceBean serviceBean=new ServiceBean();
                                        serviceBean.setName(sortModel.getName());
                                        serviceBean.set_id(new IdBean(sortModel.getId()));
                                        // A null view skips the fly-in animation, because no
                                        // tapped cell is on screen.
                                        addColthe(null,serviceBean);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            case 35:
                if (resultCode==RESULT_OK){
                    // The re-billing path skipped loading in initData, so categories and the
                    // passed customer are applied now, before the returned order replaces the
                    // basket.
                    loadDataMerchantServiceType();//加载网络请求
                    //如果是选择客户时传过来的一些值或者是客户搜索跳转过来的数据
                    Intent intent = getIntent();
                    selectedUserUpdateUi(intent);
                    isFrsit=true;
                    Bundle bundle = data.getExtras();
                    mOrdersBean = (OrdersBean) bundle.getSerializable("ordersBean");
                    merchantId = bundle.getString("merchantId");
                    if (mOrdersBean!=null&&mOrdersBean.getUserId()!=null&&!TextUtils.isEmpty(mOrdersBean.getUserId().get$oid())){
                        userId = mOrdersBean.getUserId().get$oid();
                        String contact = mOrdersBean.getContact();
                        if(!TextUtils.isEmpty(contact)){
                            tv_uname.setText(contact);
                        }
                        String phone = mOrdersBean.getPhone();
                        if(!TextUtils.isEmpty(phone)){
                            tv_uphone.setText(phone);
                        }
                        clothesInfoList.clear();
                        for (ClothesBean clothesBean : mOrdersBean.getClothes()) {
                            ClothesInfo clothesInfo=new ClothesInfo();
                            clothesInfo.setId(clothesBean.getId().get$oid());
                            clothesInfo.setCid(clothesBean.getCid().get$oid());
                            clothesInfo.setName(clothesBean.getName());
                            clothesInfoList.add(clothesInfo);
                        }
                    }
                    upCountUi();
                }
                break;
        }
    }
    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        if (upDataListEvent.getType() == 0||upDataListEvent.getType() == 25) {
            cancleUrgent = true;
            finish();
        }
    }
    /**
     * 购物车列表的适配器
     */
    public class CarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<ClothesInfo> mData;
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_count;
            public TextView mTitle;
            public AddWidget car_addwidget;

            public ItemViewHolder(View v) {
                super(v);
                tv_count = v.findViewById(R.id.tv_count);
                mTitle = (TextView) v.findViewById(R.id.car_name);
                car_addwidget = v.findViewById(R.id.car_addwidget);
            }
        }
        public CarAdapter(Context context) {
            this.mContext = context;
        }
        public void setmDate(List<ClothesInfo> data) {
            this.mData = data;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_car, parent, false);

            ItemViewHolder vh = new ItemViewHolder(v);
            return vh;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ClothesInfo clothesInfo = mData.get(position);
            ((ItemViewHolder) holder).mTitle.setText(clothesInfo.getName());
            TextView tv_count = ((ItemViewHolder) holder).tv_count;
            final AddWidget car_addwidget = ((ItemViewHolder) holder).car_addwidget;
            //已先选取客户时只显示数量，否则可增减
            if (isFrsit){
                tv_count.setText("x"+clothesInfo.getCount());
                tv_count.setVisibility(View.VISIBLE);
                car_addwidget.setVisibility(View.GONE);
            }else{
                tv_count.setVisibility(View.GONE);
                car_addwidget.setVisibility(View.VISIBLE);

                car_addwidget.setClothesInfo(clothesInfo);
                car_addwidget.setOnAddClick(new AddWidget.OnAddClick() {
                    @Override
                    public void onCount() {
                        // The widget has already changed the entry's count; this refreshes the
                        // badge and the next button.
                        upCountUi();
                    }

                    @Override
                    public void onRmove() {
                        mData.remove(position);
                        notifyDataSetChanged();
                    }
                });

            }

        }
        @Override
        public int getItemCount() {
            return mData.size();
        }
        public ClothesInfo getItem(int position){
            return mData.get(position);
        }
    }

    @Override
    public void addMenu(Menu menu) {
        // The search icon opens the product search, whose selection returns through request 18 and
        // is added to the basket.
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent=new Intent(ReceiveClothesActivity.this,SearchProductActivity.class);
                startActivityForResult(intent,18);
                return false;
            }
        });

    }

    @Override
    public void finish() {
        if (mOrdersBean != null && mOrdersBean.isUrgent() && !cancleUrgent) {
            clearUrgentOrder();
        } else {
            super.finish();
        }
    }

    /**
     * 取消加急标记
     */
    private void clearUrgentOrder() {
        // Clears the urgent flag of the order in orderId on the server. Closing the page depends
        // on this request succeeding.
        OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_clearOrderUrgentInfo)
                .tag(this)
                .params("orderId", orderId)
                .execute(new JsonCallback<LzyResponse<OrdersBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        cancleUrgent = true;
                        finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ReceiveClothesActivity.this,"取消订单加急失败",httpErrorException);
                    }
                });
    }
}
