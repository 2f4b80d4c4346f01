/*
 * Builds a laundry intake order. It loads the common services and then the goods-type catalogue,
 * one after the other, and turns them into three views: a tab row, a row of sub-type radio
 * buttons, and one long list of sub-types whose service buttons add items to a basket. Scrolling
 * the list, choosing a tab or radio button, and picking a search result keep these views in step
 * through the tab tags and the cumulative offsets in subTypeEnds. Until the inspection screen
 * returns an order, the basket lives only in clothesList. After that, hasOrder routes each add to
 * the server and makes the basket read-only. finish first removes an urgent order's urgency unless
 * isFinished is already set.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.i.c;
import com.a.a.j.d;
import com.dialog.lemondialog.DialogAction;
import com.dialog.lemondialog.DialogInfo;
import com.dialog.lemondialog.DialogView;
import com.dialog.lemondialog.Dialogs;
import com.dialog.lemondialog.listener.ActionListener;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.other.SearchProductActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.ContainIdBean;
import com.gallerel.xiyijiang.bean.GoodsTypeBean;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderIdInfo;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ServiceBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.request.ClothesInfo;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.sort.SortModel;
import com.gallerel.xiyijiang.widget.AddWidget;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.MaxHeightRecyclerView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Single screen that also acts as the click listener for the customer header, the dim overlay, the
 * next button and the basket price area. It waits for results from three screens: request code 21
 * for customer selection, 8 for the inspection screen and 18 for product search.
 */
public class ReceiveClothesActivity extends BaseActivity implements View.OnClickListener
{
    private TextView goodsCountText;
    private ImageView basketImage;
    private LinearLayout priceLayout;
    private Button nextButton;
    /**
     * Controls the basket sheet. Expanding it shows the rows of clothesList, and collapsing it
     * hides blackView again.
     */
    private BottomSheetBehavior bottomSheet;
    /**
     * Dim overlay drawn behind the expanded basket. Its alpha follows the sheet's slide offset,
     * and a tap on it toggles the sheet.
     */
    private View blackView;

    private ImageView userImage;
    private LinearLayout userLayout;
    private TextView userNameText;
    private TextView userPhoneText;

    private MaxHeightRecyclerView carRecyclerView;
    private ListView listView;
    /**
     * Top-level categories in tab order. When common services exist, the synthetic common category
     * is index 0. Tab positions are used directly as indexes into this list.
     */
    private List<GoodsTypeBean.ServiceTypeBean> serviceTypes;
    /**
     * Flat list of every sub-type across all categories, in category order. It backs the main
     * ListView.
     */
    private List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypes;
    /**
     * Running end index into subTypes after each category. For categories with 1, 3 and 2
     * sub-types it holds [1, 4, 6], so category 2 starts at flat index 4.
     */
    private List<Integer> subTypeEnds;

    /**
     * Order being edited. It comes from the launching intent and is replaced by the id returned
     * from submitOrder.
     */
    private String orderId;
    /**
     * Chosen customer. While it is null, the next button opens customer selection instead of
     * submitting.
     */
    private String userId;

    private TabLayout tabLayout;
    private RadioGroup tabRadioGroup;
    private HorizontalScrollView scrollView;
    /**
     * The basket. The same list object is handed to CarAdapter, so removals made there change this
     * list directly.
     */
    private List<ClothesInfo> clothesList;
    private CarAdapter carAdapter;
    private CommonAdapter subTypeAdapter;
    /**
     * Becomes true only when the inspection screen returns an order. From then on, adds go through
     * addClothesRemote and the basket shows fixed counts.
     */
    private boolean hasOrder;
    private CoordinatorLayout rootLayout;
    /**
     * Holds the path of the most recent fly-to-basket animation. It and posTan are read by the
     * animator's update listener on every frame.
     */
    private PathMeasure pathMeasure;
    private float[] posTan = new float[2];

    /**
     * Order returned by the inspection screen. finish checks its urgent flag.
     */
    private OrdersBean ordersBean;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_receive_clothes;
    }

    @Override
    public void initViews()
    {
        // Registers with EventBus so onEvent can close the screen, reads the customer and order
        // extras, wires the views, and ends with refreshTotal to set the initial badge and button
        // state.
        setTitle("收衣开单");
        EventBus.getDefault().register(this);
        serviceTypes = new ArrayList<>();
        orderId = getIntent().getStringExtra("orderId");
        userId = getIntent().getStringExtra("userId");
        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        String wxname  =getIntent().getStringExtra("wxname");
        rootLayout = (CoordinatorLayout) findViewById(R.id.root_content);
        goodsCountText = (TextView) findViewById(R.id.tv_goods_count);
        priceLayout = (LinearLayout) findViewById(R.id.ll_basket_price);
        basketImage = (ImageView) findViewById(R.id.img_basket);
        subTypes = new ArrayList<>();
        subTypeEnds = new ArrayList<>();
        blackView = findViewById(R.id.blackview);
        nextButton = (Button) findViewById(R.id.tv_next);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        userLayout = (LinearLayout) findViewById(R.id.ll_user);
        userNameText = (TextView) findViewById(R.id.tv_uname);
        userPhoneText = (TextView) findViewById(R.id.tv_uphone);
        userImage = (ImageView) findViewById(R.id.img_user);
        carRecyclerView = (MaxHeightRecyclerView) findViewById(R.id.car_recyclerview);
        //清空所有数据
        clothesList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(ReceiveClothesActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        carRecyclerView.setLayoutManager(layoutManager);
        carRecyclerView.setItemAnimator(new DefaultItemAnimator());
        userLayout.setOnClickListener(this);
        blackView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        priceLayout.setOnClickListener(this);


        // While the sheet slides, the overlay becomes visible and its alpha follows slideOffset (0
        // when collapsed, 1 when fully expanded). Once the sheet settles collapsed or hidden, the
        // overlay is removed so it no longer catches taps.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.car_container));
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED
                        || newState == BottomSheetBehavior.STATE_HIDDEN)
                {
                    blackView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
                blackView.setVisibility(View.VISIBLE);
                ViewCompat.setAlpha(blackView, slideOffset);
            }
        });
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        tabRadioGroup = (RadioGroup) this.findViewById(R.id.rg_scroll);

        listView = (ListView) findViewById(R.id.listview);
        // Each row shows one sub-type as a name, prefixed with its parent category name when it
        // has one, plus a two-column grid of its services. Tapping the custom-named service asks
        // for a name first; any other service goes straight to addService with the tapped label as
        // the animation origin.
        subTypeAdapter = new CommonAdapter<GoodsTypeBean.ServiceTypeBean.SubTypeBean>(this, subTypes, R.layout.item_clothes)
        {
            @Override
            public void convert(ViewHolder holder, GoodsTypeBean.ServiceTypeBean.SubTypeBean subTypeBean, final int position)
            {
                String parentName = subTypeBean.getParentTypeName();
                if (parentName == null)
                {
                    holder.setText(R.id.tv_name, subTypeBean.getName());
                } else
                {
                    holder.setText(R.id.tv_name, parentName + "-" + subTypeBean.getName());
                }
                AutoGridView serviceGridView = (AutoGridView) holder.getView(R.id.gv_item);
                serviceGridView.setNumColumns(2);
                final List<ServiceBean> service = subTypeBean.getService();
                serviceGridView.setAdapter(new CommonAdapter<ServiceBean>(ReceiveClothesActivity.this, subTypeBean.getService(), R.layout.item_service_select)
                {
                    @Override
                    public void convert(ViewHolder holder, ServiceBean serviceBean)
                    {
                        holder.setText(R.id.tv_type, serviceBean.getName());
                    }
                });
                serviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                    {
                        ServiceBean serviceBean = service.get(i);
                        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                        if (serviceBean.getName().equals("自定义"))
                        {
                            showCustomServiceDialog(tv_type, serviceBean);
                        } else
                        {
                            addService(tv_type, serviceBean);
                        }
                    }
                });
                LinearLayout content = (LinearLayout) holder.getView(R.id.ll_content);
                // The last row is stretched to at least the ListView's own height. This lets
                // setSelection bring even the final sub-type to the top, so the tab and radio sync
                // still work for the last entries. measure(0, 0) measures the content
                // unconstrained to compare its natural height.
                if (position == (subTypes.size() - 1))
                {
                    int measuredHeight = listView.getHeight();
                    content.measure(0, 0);
                    if (measuredHeight > content.getMeasuredHeight())
                    {
                        content.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                                .MATCH_PARENT, measuredHeight));
                    } else
                    {
                        content.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                                .MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                } else
                {
                    content.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                            .MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
            }
        };
        listView.setAdapter(subTypeAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            // Starts at 0, so scrolling only reacts once the first visible row changes away from
            // the previous value. This avoids repeating the tab lookup on every scroll frame.
            int lastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount)
            {
                if (lastFirstVisibleItem != firstVisibleItem)
                {
                    d.a("--firstVisibleItem-->" + firstVisibleItem);
                    synchronized(this){
                        // Maps the top visible sub-type back to its tab. A tab's tag is its single
                        // sub-type's id, or its category id when it has several sub-types, so a
                        // match on either the parent id or the sub-type's own id finds it.
                        GoodsTypeBean.ServiceTypeBean.SubTypeBean  subTypeBean = subTypes.get(firstVisibleItem);
                        for (int j = 0; j < tabLayout.getTabCount(); j++)
                        {
                            TabLayout.Tab tab = tabLayout.getTabAt(j);
                            String tag = (String) tab.getTag();
                            IdBean parentId = subTypeBean.getParentId();
                            String parentOid = null;
                            if(parentId!=null){
                                parentOid = parentId.get$oid();
                            }
                            if (tag.equals(parentOid) || tag.equals(subTypeBean.get_id().get$oid()))
                            {
                                // Selecting the tab here runs onTabSelected with an unpressed
                                // view. showSubTypes then rebuilds the radio buttons without
                                // scrolling the list, which keeps this scroll from starting
                                // another scroll.
                                tab.select();
                                //切换下选中的radioButton
                                List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> tabSubTypes = serviceTypes.get(tab.getPosition()).getSubType();
                                for (int k = 0; k < tabSubTypes.size(); k++)
                                {
                                    if (tabSubTypes.get(k).get_id().get$oid().equals(subTypeBean.get_id().get$oid()))
                                    {
                                        if (tabRadioGroup.getChildCount() > 0)
                                        {
                                            // Checking the radio button in code fires the group's
                                            // listener, but that listener scrolls only when the
                                            // button is pressed, so this call just moves the
                                            // highlight.
                                            tabRadioGroup.check(tabRadioGroup.getChildAt(k).getId());
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;

            }
        });
        countEvent("收衣页面访问量");
        carAdapter = new CarAdapter(this);
        // A customer passed in by the caller is shown fixed. The header is disabled so it cannot
        // be changed, and the button text switches to the value that refreshTotal looks for to
        // enable the button.
        if (userId != null)
        {
            userLayout.setVisibility(View.VISIBLE);
            userNameText.setText(name);
            if(name==null||name.length()==0){
                userNameText.setText(wxname);
            }
            userPhoneText.setText(phone);
            nextButton.setText("验衣划价");
            userImage.setVisibility(View.GONE);
            userLayout.setEnabled(false);
        }
        refreshTotal();
    }

    /**
     * Collapses only an expanded sheet. refreshTotal calls it when the basket empties so that an
     * empty sheet does not stay open.
     */
    private void collapseSheet()
    {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Any state other than expanded, including collapsed or mid-slide, is treated as closed and
     * expanded.
     */
    private void toggleSheet()
    {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
        {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Loading is chained: loadCommonServices calls loadGoodsTypes when it succeeds, which then
     * calls buildTabs. This order puts the common category first in serviceTypes and therefore in
     * the first tab.
     */
    @Override
    public void initData()
    {
        loadCommonServices();
    }

    /**
     * Requests the common-services sub-type. When the response carries any services, they are
     * wrapped in a synthetic category and sub-type, both with id "-1". That becomes the first tab,
     * and its tag matches the sub-type id because it has exactly one sub-type.
     */
    private void loadCommonServices()
    {
        c request = (c) com.a.a.a_2.b(ApiUrls.COMMON_SERVICES).tag(this);
        request.execute(new ResponseCallback<LzyResponse<GoodsTypeBean.ServiceTypeBean.SubTypeBean>>(this)
        {
            @Override
            public void onSuccess(e<LzyResponse<GoodsTypeBean.ServiceTypeBean.SubTypeBean>> response)
            {
                GoodsTypeBean.ServiceTypeBean.SubTypeBean subTypeBean = response.c().getData();
                List<ServiceBean> service = subTypeBean.getService();
                if (service != null && service.size() > 0)
                {
                    GoodsTypeBean.ServiceTypeBean serviceTypeBean = new GoodsTypeBean.ServiceTypeBean();
                    serviceTypeBean.setName("常用");
                    serviceTypeBean.set_id(new IdBean("-1"));
                    List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypes = new ArrayList<>();
                    GoodsTypeBean.ServiceTypeBean.SubTypeBean sub = new GoodsTypeBean.ServiceTypeBean.SubTypeBean();
                    sub.setName("常用");
                    sub.set_id(new IdBean("-1"));
                    sub.setService(service);
                    subTypes.add(sub);
                    serviceTypeBean.setSubType(subTypes);
                    serviceTypes.add(serviceTypeBean);
                }
                loadGoodsTypes();
            }

            // Any failure ends the screen once the dialog is closed. isFinished is set first so
            // finish skips the urgent-order cancel.
            @Override
            public void onError(e<LzyResponse<GoodsTypeBean.ServiceTypeBean.SubTypeBean>> response)
            {
                Dialogs.error("品类获取失败", response
                        .d().getMessage())
                        .setActions(new DialogAction[]{
                                new DialogAction("关闭", new ActionListener()
                                {
                                    @Override
                                    public void onClick(DialogView dialog, DialogInfo info, DialogAction action)
                                    {
                                        dialog.hide(new DialogView.HideCallback()
                                        {
                                            @Override
                                            public void onHidden()
                                            {
                                                isFinished = true;
                                                finish();
                                            }
                                        });
                                    }
                                })
                        }).show(ReceiveClothesActivity.this);
            }
        });
    }

    /**
     * Appends the server's categories after the optional common one, then builds the tabs and the
     * flat sub-type list from the combined serviceTypes.
     */
    private void loadGoodsTypes()
    {
        c request = (c) com.a.a.a_2.b(ApiUrls.GOODS_TYPES).tag(this);
        request.execute(new ResponseCallback<LzyResponse<GoodsTypeBean>>(this)
        {
            @Override
            public void onSuccess(e<LzyResponse<GoodsTypeBean>> response)
            {
                GoodsTypeBean goodsTypeBean = response.c().getData();
                serviceTypes.addAll(goodsTypeBean.getServiceType());
                buildTabs();
            }

            @Override
            public void onError(e<LzyResponse<GoodsTypeBean>> response)
            {
                Dialogs.error("品类获取失败", response
                        .d().getMessage())
                        .setActions(new DialogAction[]{
                                new DialogAction("关闭", new ActionListener()
                                {
                                    @Override
                                    public void onClick(DialogView dialog, DialogInfo info, DialogAction action)
                                    {
                                        dialog.hide(new DialogView.HideCallback()
                                        {
                                            @Override
                                            public void onHidden()
                                            {
                                                isFinished = true;
                                                finish();
                                            }
                                        });
                                    }
                                })
                        }).show(ReceiveClothesActivity.this);
            }
        });
    }

    /**
     * Creates one tab per category that has a sub-type list. A single sub-type gives the tab that
     * sub-type's name and id as label and tag; several give the category's name and id. The scroll
     * sync and search result code rely on these tags.
     */
    private void buildTabs()
    {
        for (GoodsTypeBean.ServiceTypeBean serviceType : serviceTypes)
        {
            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypes = serviceType.getSubType();
            if (subTypes == null)
            {
                continue;
            }
            TabLayout.Tab tab = tabLayout.newTab();
            View view = View.inflate(this, R.layout.item_tabname, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            if (subTypes.size() == 1)
            {
                tv_name.setText(subTypes.get(0).getName());
                tab.setTag(subTypes.get(0).get_id().get$oid());
            } else if (subTypes.size() > 1)
            {
                tv_name.setText(serviceType.getName());
                tab.setTag(serviceType.get_id().get$oid());
            }
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // parent.isPressed() is true only when the user tapped the tab. In that case the
                // first radio button is checked and the list scrolls to it; a tab selected in code
                // only rebuilds the buttons.
                View parent = (View) tab.getCustomView().getParent();
                showSubTypes(serviceTypes.get(tab.getPosition()).getSubType(), parent.isPressed());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
        if (serviceTypes != null && serviceTypes.size() > 0)
        {
            // The first category is shown at start-up and its first sub-type is scrolled to.
            showSubTypes(serviceTypes.get(0).getSubType(), true);
        }
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
            {
                View rb = radioGroup.findViewById(checkedId);
                // Reacts only to a user press. Checks made in code from scrolling or search
                // results skip this, so the list is not moved twice.
                if (rb.isPressed())
                {
                    int childId = tabRadioGroup.indexOfChild(rb);
                    scrollToSubType(childId);
                }
            }
        });
        buildSubTypeList();
    }

    /**
     * Flattens every category's sub-types into subTypes and records the cumulative end after each
     * category. For example, sizes 1, 3 and 2 give subTypeEnds [1, 4, 6].
     */
    private void buildSubTypeList()
    {
        for (GoodsTypeBean.ServiceTypeBean serviceType : serviceTypes)
        {
            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypes = serviceType.getSubType();
            this.subTypes.addAll(subTypes);
            subTypeEnds.add(this.subTypes.size());
        }
        subTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the radio row for one category's sub-types. It is hidden when there is only one,
     * because the tab already names it.
     */
    private void showSubTypes(List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypes, boolean
            defaultSetChecked)
    {
        tabRadioGroup.removeAllViews();
        if (subTypes.size() == 1)
        {
            tabRadioGroup.setVisibility(View.GONE);
        } else
        {
            tabRadioGroup.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < subTypes.size(); i++)
        {
            RadioButton rb = new RadioButton(this);
            // A drawable made from a null bitmap replaces the radio circle, so only the text and
            // the selector background show.
            rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dpToPx(this, 16.0F), 0, 0, 0);
            rb.setLayoutParams(params);
            rb.setPadding(DensityUtils.dpToPx(this, 16.0F), DensityUtils.dpToPx(this, 4.0F), DensityUtils.dpToPx(this, 16.0F), DensityUtils.dpToPx(this, 4.0F));
            rb.setText(subTypes.get(i).getName());
            rb.setTextColor(getResources().getColorStateList(R.drawable.selector_appointment_textcolor));
            rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_receive_clothes_tab));
            tabRadioGroup.addView(rb);
            // With defaultSetChecked, the first sub-type is checked and the list jumps to the
            // start of this category.
            if (defaultSetChecked && i == 0)
            {
                rb.setChecked(true);
                scrollToSubType(i);
            }
        }
    }



    /**
     * Flies a 100 by 100 clothing sprite from the tapped service label to the basket icon.
     * refreshTotal runs only when the sprite arrives, so the badge updates at the end of the
     * flight.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void flyToBasket(TextView view)
    {
        final ImageView basketSprite = new ImageView(this);
        basketSprite.setImageResource(R.drawable.yifu_rca);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(100, 100);
        rootLayout.addView(basketSprite, pp);
        basketSprite.setElevation(35);
        int[] root = new int[2];
        rootLayout.getLocationInWindow(root);
        int[] rectView = new int[2];
        view.getLocationInWindow(rectView);
        int[] rectBasket = new int[2];
        basketImage.getLocationInWindow(rectBasket);

        // All points are converted to rootLayout coordinates by subtracting its window position,
        // because the sprite is moved by translations inside rootLayout. For example, a root at
        // (0, 200) and a 100 by 40 label at (300, 800) give a start of (350, 620).
        float mX = rectView[0] - root[0] + view.getWidth() / 2;
        float mY = rectView[1] - root[1] + view.getHeight() / 2;
        float toX = rectBasket[0] - root[0] + basketImage.getWidth() / 5;
        float toY = rectBasket[1] - root[1];
        Path path = new Path();
        path.moveTo(mX, mY);
        // The control point sits halfway in x at the starting height, so the curve leaves the
        // label level and bends down toward the basket. The end x is a fifth of the way across the
        // basket icon, at its top edge.
        path.quadTo((mX + toX) / 2, mY, toX, toY);
        pathMeasure = new PathMeasure(path, false);

        // Animates the distance along the path from 0 to its full length in 500 ms at constant
        // speed. Each frame, getPosTan turns that distance into the x and y point stored in
        // posTan.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                float value = (Float) valueAnimator.getAnimatedValue();
                pathMeasure.getPosTan(value, posTan, null);
                basketSprite.setTranslationX(posTan[0]);
                basketSprite.setTranslationY(posTan[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // The temporary sprite is taken out of rootLayout before the badge is refreshed,
                // so each sprite is removed only after its own flight ends.
                rootLayout.removeView(basketSprite);
                refreshTotal();
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
    }

    //加入购物车
    private void addService(TextView view, ServiceBean serviceBean)
    {
        // The cid is the service id. A custom service stores the name typed in its dialog instead
        // of its label. Each add starts at count 1.
        final ClothesInfo clothesInfo = new ClothesInfo();
        clothesInfo.setCid(serviceBean.get_id().get$oid());
        if(serviceBean.getName().equals("自定义")){
            clothesInfo.setName(serviceBean.getZdyName());
        }else{
            clothesInfo.setName(serviceBean.getName());
        }
        clothesInfo.setCount(1);
        // Without an order, adding a service whose cid is already in the basket increases that
        // entry's count, so two taps on one service give a single row with count 2. With an order,
        // every add is sent to the server and becomes its own row.
        if (!hasOrder)
        {
            boolean newClothes = true;
            for (int i = 0; i < clothesList.size(); i++)
            {
                ClothesInfo existClothesInfo = clothesList.get(i);
                if (existClothesInfo.getCid().equals(clothesInfo.getCid()))
                {
                    existClothesInfo.setCount(existClothesInfo.getCount() + 1);
                    newClothes = false;
                    break;
                }
            }
            if (newClothes)
            {
                clothesList.add(clothesInfo);
            }
            // The flight animation needs API 21 or higher and a source view. Adds from search
            // results pass null and update the totals at once.
            if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                flyToBasket(view);
            } else
            {
                refreshTotal();
            }
        } else
        {
            addClothesRemote(view, clothesInfo);
        }
    }

    /**
     * Asks for a custom item name of at most 8 characters, with the keyboard forced open. An empty
     * entry only shows a toast. Otherwise the name is stored on the shared ServiceBean and added
     * like any other service.
     */
    private void showCustomServiceDialog(final TextView tv_type, final ServiceBean serviceBean)
    {
        View rootView = View.inflate(this,R.layout.dialog_zdy_edit,null);
        TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        //设置InputFilter
        final EditText editText = (EditText) rootView.findViewById(R.id.editText);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        tv_name.setText("自定义");
        new AlertDialog.Builder(ReceiveClothesActivity.this)
                .setView(rootView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        String name = editText.getText().toString();
                        if(name==null||name.length()<=0){
                            //提示
                            Toast.makeText(ReceiveClothesActivity.this,"请填入有效单品名称",Toast.LENGTH_SHORT).show();
                        }else{
                            serviceBean.setZdyName(name);
                            addService(tv_type, serviceBean);
                        }

                    }
                }).setNegativeButton("取消", null)
                .show().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );
    }

    //添加服务远程
    private void addClothesRemote(final TextView view, final ClothesInfo clothesInfo)
    {
        // Sends the order id and the item as JSON. Nothing is added locally until the server
        // replies, so a failed request leaves the basket unchanged and only shows an error dialog.
        Gson gson = new Gson();
        c request = (c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/addClothesByOrderId").tag(this))
                .params("orderId", orderId, new boolean[0]))
                .params("clothesInfo", gson.toJson(clothesInfo), new boolean[0]);
        request.execute(new JsonCallback<LzyResponse<ContainIdBean>>()
        {
            @Override
            public void onSuccess(e<LzyResponse<ContainIdBean>> response)
            {
                // The server's returned id is stored on the item before it is appended with count
                // 1. These ids mark the rows that already exist on the order.
                clothesInfo.setId(null);
                clothesInfo.setId(response.c().getData().getId().get$oid());
                clothesInfo.setCount(1);
                clothesList.add(clothesInfo);
                if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    flyToBasket(view);
                } else
                {
                    refreshTotal();
                }
            }

            @Override
            public void onError(e<LzyResponse<ContainIdBean>> response)
            {
                Dialogs.error("添加失败", response
                        .d().getMessage())
                        .setActions(new DialogAction[]{
                                new DialogAction("关闭", new ActionListener()
                                {
                                    @Override
                                    public void onClick(DialogView dialog, DialogInfo info, DialogAction action)
                                    {
                                        dialog.hide(null);
                                    }
                                })
                        }).show(ReceiveClothesActivity.this);
            }


        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The customer header opens customer selection. Its result, request code 21, updates
            // the header and may continue straight into submission.
            case R.id.ll_user:
                Intent intent = new Intent(this, SelectCustomerActivity.class);
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, 21);
                break;
            case R.id.tv_next:
            // The next button follows three paths: with no customer it opens customer selection;
            // with a customer but no order it submits the basket; once an order exists it reopens
            // the inspection screen for that order.
            if (userId != null)
            {
                if (hasOrder)
                {
                    Intent toVolidateIntent = new Intent(ReceiveClothesActivity.this, ReceiveScanActivity.class);
                    toVolidateIntent.putExtra("orderId", orderId);
                    toVolidateIntent.putExtra("userId", userId);
                    startActivityForResult(toVolidateIntent, 8);
                }
                else
                {
                    //提交订单
                    submitOrder();
                }

            } else
            {

                Intent intent1 = new Intent(ReceiveClothesActivity.this, SelectCustomerActivity.class);
                intent1.putExtra("orderId", orderId);
                startActivityForResult(intent1, 21);

            }
                break;
            case R.id.ll_basket_price:

                // An empty basket does not open the sheet. The adapter is rebound each time so the
                // sheet shows the current list.
                if(clothesList.size()!=0) {
                    showCar();
                    toggleSheet();
                    countEvent("收衣页面-【收衣篮】按钮点击量");
                }
                break;
            // The overlay is visible only while the sheet is open or sliding, so toggling it here
            // closes the sheet.
            case R.id.blackview:
                toggleSheet();
                break;
        }
    }

    /**
     * The unspecified measure call lets the max-height RecyclerView size itself to the newly bound
     * rows before the sheet expands.
     */
    private void showCar()
    {
        carAdapter.setClothes(clothesList);
        carRecyclerView.setAdapter(carAdapter);
        carRecyclerView.measure(0,0);
    }

    /**
     * Basket rows. With an order, each row shows a fixed "x" count. Without one, each row shows an
     * AddWidget bound to the entry, and its callbacks keep the badge in step.
     */
    public class CarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<ClothesInfo> clothes;
        private Context context;

        public CarAdapter(Context context)
        {
            this.context = context;
        }

        public void setClothes(List<ClothesInfo> clothes)
        {
            this.clothes = clothes;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car, parent, false);
            CarViewHolder holder = new CarViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
        {
            final ClothesInfo clothesInfo = clothes.get(position);
            ((CarViewHolder) viewHolder).nameText.setText(clothesInfo.getName());
            TextView countText = ((CarViewHolder) viewHolder).countText;
            AddWidget addWidget = ((CarViewHolder) viewHolder).addWidget;
            if (hasOrder)
            {
                countText.setText("x" + clothesInfo.getCount());
                countText.setVisibility(View.VISIBLE);
                addWidget.setVisibility(View.GONE);
            } else
            {
                countText.setVisibility(View.GONE);
                addWidget.setVisibility(View.VISIBLE);
                addWidget.setClothesInfo(clothesInfo);
                addWidget.setOnAddClick(new AddWidget.OnAddClickListener()
                {
                    @Override
                    public void onAdd()
                    {
                        refreshTotal();
                    }

                    @Override
                    public void onRemove()
                    {
                        // Removes the row at the position captured when the row was bound,
                        // directly from the shared clothesList, then recounts. If that empties the
                        // basket, refreshTotal collapses the sheet.
                        clothes.remove(position);
                        notifyDataSetChanged();
                        refreshTotal();
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            return clothes.size();
        }

        public class CarViewHolder extends RecyclerView.ViewHolder
        {
            public TextView countText;
            public TextView nameText;
            public AddWidget addWidget;

            public CarViewHolder(View itemView)
            {
                super(itemView);
                countText = (TextView) itemView.findViewById(R.id.tv_count);
                nameText = (TextView) itemView.findViewById(R.id.car_name);
                addWidget = (AddWidget) itemView.findViewById(R.id.car_addwidget);
            }

        }


    }

    /**
     * The badge shows the sum of all counts. For example, entries with counts 2 and 1 show 3. The
     * next button is enabled or greyed only while its text is the value set once a customer is
     * known; before that it stays usable for customer selection. An empty basket also collapses
     * the sheet.
     */
    private void refreshTotal()
    {
        String nextButtonText = nextButton.getText().toString();
        if (clothesList.size() > 0)
        {
            goodsCountText.setVisibility(View.VISIBLE);
            if(nextButtonText.equals("验衣划价")) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            int count = 0;
            for (ClothesInfo clothesInfo : clothesList)
            {
                count += clothesInfo.getCount();
            }
            goodsCountText.setText(String.valueOf(count));
        } else
        {
            collapseSheet();
            goodsCountText.setVisibility(View.GONE);
            if(nextButtonText.equals("验衣划价")) {
                nextButton.setEnabled(false);
                nextButton.setBackgroundColor(getResources().getColor(R.color.color_text));
            }
        }

    }


    //提交订单
    private void submitOrder()
    {
        // Each entry is added once per unit of its count, so an entry with count 3 appears three
        // times in the JSON sent to the server.
        Gson gson = new Gson();
        List<ClothesInfo> list = new ArrayList<>();
        for (ClothesInfo clothesInfo : clothesList)
        {
            for(int i = 0;i<clothesInfo.getCount();i++){
                list.add(clothesInfo);
            }
        }
        String clothesInfoJson = gson.toJson(list);
        c request = (c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/createOrder").tag(this))
                .params("clothesInfo", clothesInfoJson, new boolean[0]);
        // Sending an existing order id updates that order; without one a new order is created. The
        // progress and error titles switch between update and create on the same test.
        if (orderId != null)
        {
            request.params("orderId", orderId, new boolean[0]);
        }
        request.execute(new ResponseCallback<LzyResponse<OrderIdInfo>>(this,(orderId != null?"订单更新中...":"订单创建中..."))
        {
            @Override
            public void onSuccess(e<LzyResponse<OrderIdInfo>> response)
            {
                collapseSheet();
                // The returned id replaces orderId, so later submissions and the inspection screen
                // refer to this order. The inspection screen's result arrives under request code
                // 8.
                String newOrderId = response.c().getData().getOrderId().get$oid();
                Intent intent = new Intent(ReceiveClothesActivity.this, ReceiveScanActivity.class);
                intent.putExtra("orderId", newOrderId);
                intent.putExtra("userId", userId);
                orderId = newOrderId;
                startActivityForResult(intent, 8);
            }

            @Override
            public void onError(e<LzyResponse<OrderIdInfo>> response)
            {
                Dialogs.error((orderId != null ? "订单更新失败" : "订单创建失败"), response
                        .d().getMessage())
                        .setActions(new DialogAction[]{
                                new DialogAction("关闭", new ActionListener()
                                {
                                    @Override
                                    public void onClick(DialogView dialog, DialogInfo info, DialogAction action)
                                    {
                                        dialog.hide(null);
                                    }
                                })
                        }).show(ReceiveClothesActivity.this);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // A search result selects the tab whose tag matches its parent or sub-type id, then
            // checks and scrolls to the matching radio button, and adds the product with no
            // animation source.
            case 18:
                if (resultCode == RESULT_OK)
                {
                    SortModel sortModel = (SortModel) data.getSerializableExtra("sortModel");
                    for (int j = 0; j < tabLayout.getTabCount(); j++)
                    {
                        TabLayout.Tab tab = tabLayout.getTabAt(j);
                        String tag = (String) tab.getTag();
                        if (tag.equals(sortModel.getParentId()) || tag.equals(sortModel.getSubId()))
                        {
                            tab.select();
                            List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subTypeBeans = serviceTypes.get(tab.getPosition()).getSubType();
                            for (int k = 0; k < subTypeBeans.size(); k++)
                            {
                                if (subTypeBeans.get(k).get_id().get$oid().equals(sortModel.getSubId()))
                                {
                                    if (tabRadioGroup.getChildCount() > 0)
                                    {
                                        View rb = tabRadioGroup.getChildAt(k);
                                        tabRadioGroup.check(rb.getId());
                                        scrollToSubType(k);
                                        ServiceBean serviceBean = new ServiceBean();
                                        serviceBean.setName(sortModel.getName());
                                        serviceBean.set_id(new IdBean(sortModel.getId()));
                                        addService(null, serviceBean);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            case 8:
                if (resultCode == RESULT_OK)
                {
                    // The inspection screen's order replaces the basket. Each clothing item
                    // becomes its own entry carrying its server id and cid, and hasOrder switches
                    // adding and the basket to order mode.
                    hasOrder = true;
                    ordersBean = (OrdersBean) data.getExtras().getSerializable("ordersBean");
                    clothesList.clear();
                    List<ClothesBean> clothes = ordersBean.getClothes();
                    for (ClothesBean clothesBean : clothes)
                    {
                        ClothesInfo clothesInfo = new ClothesInfo();
                        clothesInfo.setId(clothesBean.getId().get$oid());
                        clothesInfo.setCid(clothesBean.getCid().get$oid());
                        clothesInfo.setName(clothesBean.getName());
                        clothesList.add(clothesInfo);
                    }
                    refreshTotal();
                }
                break;
            case 21:
                // A chosen customer is stored and shown, falling back to the wechat name when the
                // name is empty. Setting the button text before refreshTotal lets the button be
                // enabled. If the basket already has items, the flow continues at once to
                // inspection or submission.
                if (resultCode == RESULT_OK)
                {
                    String name = data.getStringExtra("name");
                    String phone = data.getStringExtra("phone");
                    String userId = data.getStringExtra("userId");
                    String wxname = data.getStringExtra("wxname");
                    userLayout.setVisibility(View.VISIBLE);
                    userNameText.setText(name);
                    if(name==null||name.length()==0){
                        userNameText.setText(wxname);
                    }
                    userPhoneText.setText(phone);
                    this.userId = userId;
                    nextButton.setText("验衣划价");
                    refreshTotal();
                    if (clothesList.size() > 0)
                    {
                        if (hasOrder)
                        {
                            Intent intent = new Intent(ReceiveClothesActivity.this, ReceiveScanActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("userId", userId);
                            startActivityForResult(intent, 8);
                        }
                        else
                        {
                            //提交订单
                            submitOrder();
                        }
                    }
                }
                break;
        }
    }
    /**
     * Converts a radio index within the selected tab into a flat list index by adding the previous
     * categories' end from subTypeEnds. For example, with ends [1, 4, 6], tab 2 and index 1 give 4
     * + 1 = 5. The jump is posted so it runs after pending layout.
     */
    private void scrollToSubType(int position)
    {
        int tab = tabLayout.getSelectedTabPosition();
        final int subTypePostion;
        if (tab-1 >= 0)
        {
            subTypePostion = subTypeEnds.get(tab-1) + position;
        } else
        {
            subTypePostion = position;
        }
        // Clearing focus first lets setSelection move the list even if a row holds focus.
        listView.clearFocus();
        listView.post(new Runnable()
        {
            @Override
            public void run()
            {
                listView.setSelection(subTypePostion);
            }
        });
    }

    /**
     * A list-update event of type 0 closes the screen. isFinished is set so that finish skips the
     * urgent-order cancel.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event)
    {
        if (event.getType() == 0)
        {
            isFinished = true;
            finish();
        }
    }

    @Override
    public void addMenuItems(Menu menu)
    {
        // A single search action. Its result comes back under request code 18 and is handled like
        // a tap on the found service.
        MenuItem searchItem = menu.add("");
        searchItem.setIcon(R.mipmap.ic_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                Intent intent = new Intent(ReceiveClothesActivity.this, SearchProductActivity.class);
                startActivityForResult(intent,18);
                return false;
            }
        });
    }
    /**
     * Set before any close that must not trigger the urgent-order cancel, and set after that
     * cancel succeeds, so the second call to finish really closes the screen.
     */
    private boolean isFinished;
    @Override
    public void finish()
    {
        // An urgent order that has not yet been marked finished is made non-urgent first. The
        // cancel request's success handler then calls finish again with isFinished set.
        if(ordersBean!=null&&ordersBean.isUrgent()&&!isFinished){
            cancelUrgentOrder();
        }else{
            super.finish();
        }
    }

    /**
     * 直接取消订单加急的状态
     */
    private void cancelUrgentOrder(){
        // Posts the current order id. If the request fails, the error dialog only closes itself
        // and the screen stays open, because isFinished is left unset.
        c postRequest = (c) ((c) com.a.a.a_2.b(ApiUrls.CANCEL_URGENT).tag(this)).params("orderId", orderId, new boolean[0]);
        postRequest.execute(new JsonCallback<LzyResponse<OrdersBean>>()
        {
            @Override
            public void onSuccess(e<LzyResponse<OrdersBean>> response)
            {
                isFinished = true;
                finish();
            }

            @Override
            public void onError(e<LzyResponse<OrdersBean>> response)
            {
                Dialogs.error("取消订单加急失败", response.d().getMessage()).setActions(new DialogAction[]{
                        new DialogAction("关闭", new ActionListener()
                        {
                            @Override
                            public void onClick(DialogView dialog, DialogInfo info, DialogAction action)
                            {
                                dialog.hide(new DialogView.HideCallback()
                                {
                                    @Override
                                    public void onHidden()
                                    {
                                    }
                                });
                            }
                        })
                }).show(ReceiveClothesActivity.this);
            }
        });
    }
}
