/*
 * Runs a two-tab message center in which a ViewPager holds the business messages page at index 0
 * and the platform messages page at index 1. Tapping a tab header and swiping both move the pager
 * and show the matching indicator image, so header state tracks the visible page either way. A
 * toolbar icon switches a stored "isVoice" preference after the user confirms in a dialog.
 * setUiBusiness and setUiPlatform update the two unread-count badges. initData uses the views
 * found in initUI, so initUI must run first.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {
    private RelativeLayout ll_business;
    private RelativeLayout ll_platfor;
    /**
     * Static, so it outlives this activity; onDestroy resets it to an empty string so a later
     * message center does not start with old text.
     */
    public static String searchContext;
    private int position = 0;
    private PlatformMessageCenterFragment platformMessageCenterFragment;
    private BusinessMessageCenterFragment businessMessageCenterFragment;
    /**
     * The order of this list sets the page indexes that setTabSelection and onPageSelected rely
     * on: 0 is business and 1 is platform.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter mViewPgerAdapter;
    private TextView tv_messageNumber1,tv_messageNumber2;
    private ImageView ivbusiness,ivplatfor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_center;
    }


    @Override
    public void initUI() {
        setToolBarTitle("消息中心");
        ll_business = findViewById(R.id.ll_business);
        ll_platfor = findViewById(R.id.ll_platfor);
        ivbusiness = findViewById(R.id.ivbusiness);
        ivplatfor = findViewById(R.id.ivplatfor);
        // The business tab starts selected, matching page 0, which the pager shows first.
        ivbusiness.setVisibility(View.VISIBLE);
        ivplatfor.setVisibility(View.INVISIBLE);
        tv_messageNumber1 = findViewById(R.id.tv_messageNumber1);
        tv_messageNumber2 = findViewById(R.id.tv_messageNumber2);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
    }

    @Override
    public void initData() {

        ll_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelection(0);
                ivbusiness.setVisibility(View.VISIBLE);
                ivplatfor.setVisibility(View.INVISIBLE);


            }
        });
        ll_platfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelection(1);
                ivplatfor.setVisibility(View.VISIBLE);
                ivbusiness.setVisibility(View.INVISIBLE);
            }
        });
        platformMessageCenterFragment = new PlatformMessageCenterFragment();
        businessMessageCenterFragment = new BusinessMessageCenterFragment();
        mFragments.add(businessMessageCenterFragment);
        mFragments.add(platformMessageCenterFragment);
        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);
        // A limit of 2 is at least the page count minus one, so neither fragment is torn down when
        // the user moves between the two pages.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                if (position==0){
                    ivbusiness.setVisibility(View.VISIBLE);
                    ivplatfor.setVisibility(View.INVISIBLE);
                }else{
                    ivplatfor.setVisibility(View.VISIBLE);
                    ivbusiness.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //fragment切换
    public void setTabSelection(int index) {
        // Any index other than 0 or 1 does nothing. After switching pages, the shown fragment's
        // onResume is called directly so it refreshes when its tab is tapped.
        switch (index) {
            case 0:
                mViewPager.setCurrentItem(0);
                businessMessageCenterFragment.onResume();
                break;
            case 1:
                mViewPager.setCurrentItem(1);
                platformMessageCenterFragment.onResume();
                break;
        }

    }
    
    @Override
    public void addMenu(Menu menu) {
        MenuItem menuItem;
        // Without a stored value, voice counts as on (default true), so the speaker icon is shown.
        boolean isVoice = (boolean) SPUtils.get(this,"isVoice",true);
        if(isVoice){
            menuItem = menu.add("").setIcon(R.mipmap.shengyin);
        }else {
            menuItem = menu.add("").setIcon(R.mipmap.jingyin);
        }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reads the preference again on each click instead of using the value from menu
                // creation, because earlier clicks may have changed it.
                boolean isVoice = (boolean) SPUtils.get(MessageCenterActivity.this,"isVoice",true);

                if(isVoice){
                    DialogUtils.showVoiceSelecDialog(MessageCenterActivity.this, "关闭顾客咨询的语音播报", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            // Only the confirm button flips the stored flag and the icon; cancel
                            // leaves both as they were.
                            SPUtils.put(MessageCenterActivity.this,"isVoice",false);
                            item.setIcon(R.mipmap.jingyin);
                            dialog.dismiss();

                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }else {
                    DialogUtils.showVoiceSelecDialog(MessageCenterActivity.this, "打开顾客咨询的语音播报", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            SPUtils.put(MessageCenterActivity.this,"isVoice",true);
                            item.setIcon(R.mipmap.shengyin);
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                return false;
            }
        });

    }

    //业务消息未阅读数量刷新
    public void setUiBusiness(int num){
        // Zero or negative hides the badge with GONE, so it takes no space; for example, 5 shows
        // the text "5".
        if (num>0){
            tv_messageNumber1.setText(num+"");
            tv_messageNumber1.setVisibility(View.VISIBLE);
        }else {
            tv_messageNumber1.setVisibility(View.GONE);
        }
    }
    //平台消息未阅读数量刷新
    public void  setUiPlatform(int num){
        if (num>0){
            tv_messageNumber2.setText(num+"");
            tv_messageNumber2.setVisibility(View.VISIBLE);
        }else {
            tv_messageNumber2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchContext = "";
    }


    /**
     * Pages come straight from mFragments, so the page count and order follow that list.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
    
}
