/*
 * Manages the merchant's regions: listing them, adding, editing and deleting them, and showing a
 * footer of hang-point explanations. Each load goes through onRefresh or onLoadMoreList, and both
 * end in a POST to the region list handled by the shared jsonCallback. Its success replaces
 * listBeen, and its onFinish stops the spinner. Add and edit both go through updateMerchantRegion,
 * with a null id for a new region, and both it and delMerchantRegion run the refresh again once
 * their success bubble hides. The footer is inflated and requested once per activity, on the first
 * successful list load.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5;

import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.HangDescBean;
import com.gallerel.xiyijiang.bean.HangDescList;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.ListViewImageView;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.EditAreaDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EditAreaActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The list container: its getListView is used to attach the footer, and it receives load-more
     * registration and the loadFinsh signal.
     */
    private EmptyLayout mListView;
    private CommonAdapter commonAdapter;
    /**
     * Backing list shared by reference with commonAdapter. Code changes it in place and then
     * notifies the adapter, instead of assigning a new list.
     */
    private List<AreaBean.ListBean> listBeen;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until the first successful list load. After that it acts as a flag that the footer
     * request was already made, even if the footer was later removed.
     */
    private View mFootView;

    @Override
    public void initUI() {
        setToolBarTitle("分区方式配置");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        listBeen = new ArrayList<>();
        commonAdapter = new CommonAdapter<AreaBean.ListBean>(this, listBeen, R.layout.item_editarea) {
            @Override
            public void convert(ViewHolder helper, final AreaBean.ListBean item) {
                helper.setText(R.id.tv_area, item.getName());
                helper.setText(R.id.tv_area_desc, item.getNote());
                // The hang-point column shows a yes or no text, and the yes case also gets the
                // title colour.
                if (item.isForHangPoint()) {
                    helper.setTextColor(R.id.tv_isguadian, getResources().getColor(R.color.color_title));
                    helper.setText(R.id.tv_isguadian, "是");
                } else {
                    helper.setTextColor(R.id.tv_isguadian, getResources().getColor(R.color.color_text));
                    helper.setText(R.id.tv_isguadian, "否");
                }
                helper.setOnClickListener(R.id.img_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //编辑
                        EditAreaDialog editAreaDialog = new EditAreaDialog(EditAreaActivity.this, R.style.myDialogTheme, item.get_id().get$oid());
                        editAreaDialog.show();
                        editAreaDialog.setData(item.getName(), item.getNote(), item.isForHangPoint(), item.getPointCount());
                        editAreaDialog.setOnPassClickListener(new EditAreaDialog.OnPassClickListener() {
                            @Override
                            public void pass(String id, String area, String desc, boolean isPoint, int point) {
                                updateMerchantRegion(id, area, desc, isPoint, point);
                            }
                        });
                    }
                });
                helper.setOnClickListener(R.id.img_eelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除
                        DialogUtils.showMessageDialog(EditAreaActivity.this, R.mipmap.img_error,
                                "确定删除该" + item.getName() + "?", "", "取消", "删除", true, new DialogUtils.MyDialogInterface() {

                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        delMerchantRegion(item.get_id().get$oid());

                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The same accent colour is given for all three spinner colours.
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Registers this activity for load-more callbacks, which arrive at onLoadMoreList.
        mListView.setOnMoreListViewListener(this, refreshLayout);

        // setRefreshing(true) does not call the refresh listener, so the spinner is turned on by
        // hand and onRefresh is called directly to start the first load.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_area;
    }

    /**
     * Shared by every fetch. updateUi replaces the contents of listBeen with the result, so rows
     * never repeat.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<AreaBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<AreaBean>> response) {
            // Runs only for a successful response and hands the parsed region list to updateUi.
            updateUi(response.body().getData().getList());
        }

        @Override
        public void onError(Response<LzyResponse<AreaBean>> response) {
            HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
            // Same failure handling as the picker screen: determine closes this screen, while
            // cancel keeps it open with whatever rows are shown.
            DialogUtils.showMessageDialog(EditAreaActivity.this, R.mipmap.img_error, "分区获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                @Override
                public void determine(Dialog dialog) {
                    dialog.dismiss();
                    EditAreaActivity.this.finish();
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
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Replaces the rows in place, so the result is exactly the server list whether the fetch came
     * from a refresh or a load-more.
     */
    private void updateUi(List<AreaBean.ListBean> bean) {
        listBeen.clear();
        listBeen.addAll(bean);
        commonAdapter.notifyDataSetChanged();
        // Signals the list that this load has ended. It runs on every success, whether the load
        // came from a refresh or a load-more.
        mListView.loadFinsh();
        //请求挂点说明
        getRegionDescList();
    }

    @Override
    public synchronized void onRefresh() {
        // Clears before fetching so the list shows empty while the reload runs.
        listBeen.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        // A refresh is just the same full fetch that load-more uses, run after clearing.
        onLoadMoreList();
    }

    @Override
    public void onLoadMoreList() {
        // No paging parameters are sent, so each load-more fetches the whole list again; updateUi
        // then swaps the rows rather than appending.
        PostRequest<LzyResponse<AreaBean>> post = OkGo.<LzyResponse<AreaBean>>post(Urls.URL_getMerchantRegionList).tag(this);
        post.execute(jsonCallback);
    }


    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_area_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //新增
                EditAreaDialog editAreaDialog = new EditAreaDialog(EditAreaActivity.this, R.style.myDialogTheme, null);
                editAreaDialog.show();
                editAreaDialog.setOnPassClickListener(new EditAreaDialog.OnPassClickListener() {
                    @Override
                    public void pass(String id, String area, String desc, boolean isPoint, int point) {
                        updateMerchantRegion(id, area, desc, isPoint, point);

                    }
                });
                return false;
            }
        });
    }


    private void delMerchantRegion(String id) {
        // id is the region's oid string taken from the tapped row.
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_delMerchantRegion).tag(this)
                .params("id", id);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                LemonBubble.showRightAutoHide(EditAreaActivity.this, "删除分区成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        //刷新重拉数据
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {

                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(EditAreaActivity.this, R.mipmap.img_error, "删除分区失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * One endpoint serves both add and update. The request always carries the same five fields,
     * and id only changes the text of the success and failure messages here.
     */
    private void updateMerchantRegion(String id, String area, String desc, boolean isPoint, int point) {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_updateMerchantRegion).tag(this)
                .params("id", id)
                .params("name", area)
                .params("note", desc)
                .params("pointCount", point)
                .params("forHangPoint", isPoint);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                LemonBubble.showRightAutoHide(EditAreaActivity.this, id == null ? "新增分区成功" : "修改分区成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        //刷新重拉数据
                        refreshLayout.setRefreshing(true);
                        // A successful add or edit reloads the whole list, so a new region appears
                        // in the order the server returns it.
                        onRefresh();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {

                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(EditAreaActivity.this, R.mipmap.img_error, id == null ? "新增分区失败" : "修改分区失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void getRegionDescList() {

        // Guard that limits the footer and its request to one per activity instance; refreshes
        // that follow never reach the code below.
        if (mFootView != null) return;

        mFootView = View.inflate(this, R.layout.item_footer_desc, null);
        // The footer is attached before the request, so it is already in the list while loading,
        // and it is taken out again if no descriptions come back.
        mListView.getListView().addFooterView(mFootView);
        final AutoListView autoList = (AutoListView) mFootView.findViewById(R.id.autoList);

        PostRequest<LzyResponse<HangDescList>> request = OkGo.<LzyResponse<HangDescList>>post(Urls.URL_region_getRegionDescList).tag(this);
        request.execute(new DialogCallback<LzyResponse<HangDescList>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<HangDescList>> response) {

                final HangDescList hangDescList = response.body().getData();
                if (hangDescList != null) {
                    final List<HangDescBean> list = hangDescList.getList();
                    if (list != null && list.size() > 0) {
                        // The click reads from the same list object passed to the adapter below,
                        // so the tapped position indexes the matching item, and its detail text is
                        // shown in a dialog.
                        autoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                hintConsequent(list.get(position).getDetail());

                            }
                        });

                        autoList.setAdapter(new CommonAdapter<HangDescBean>(EditAreaActivity.this, list, R.layout.item_img_handdesc) {
                            @Override
                            public void convertPosition(ViewHolder helper, HangDescBean item, int position) {
                                super.convertPosition(helper, item, position);
                                ListViewImageView imageView = (ListViewImageView) helper.getView(R.id.img_pit);
                                LinearLayout view = (LinearLayout) helper.getView(R.id.ll_all);
                                // The item's image path is appended to a fixed base address and
                                // scaled to 56 by 56 pixels, with the loading icon used both as
                                // placeholder and on error.
                                Picasso.with(EditAreaActivity.this)
                                        .load("https://images.laundry.example/" + item.getImg())
                                        .resize(56, 56)
                                        .error(R.mipmap.ic_loading)
                                        .placeholder(R.mipmap.ic_loading)
                                        .into(imageView);
                                TextView img_pit_text = (TextView) helper.getView(R.id.img_pit_text);
                                TextView view1 = (TextView) helper.getView(R.id.img_pit_next);

                                // The title gets a full-width colon and only that prefix is
                                // coloured. For example, title "A" becomes "A：" of length 2, so
                                // the span covers characters 0 to 2 and the detail after it keeps
                                // the default colour.
                                String title = item.getTitle() + "：";
                                String detail = item.getDetail();
                                SpannableString spannableString = new SpannableString(title + item.getDetail());

                                spannableString.setSpan(new ForegroundColorSpan(EditAreaActivity.this.getResources().getColor(R.color.colorAccent)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色

                                img_pit_text.setText(spannableString);
                            }
                        });
                    } else {
                        // The footer is removed but mFootView stays set, so no later load tries
                        // again.
                        mListView.getListView().removeFooterView(mFootView);
                    }
                } else {
                    mListView.getListView().removeFooterView(mFootView);
                }

            }

            @Override
            public void onError(Response<LzyResponse<HangDescList>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // On failure only a toast is shown: the footer stays attached with no rows, and
                // the guard above stops any retry.
                Toast.makeText(EditAreaActivity.this, httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void hintConsequent(String info) {

        // Shows the tapped item's full detail text, with a right-hand button that is given no
        // click listener.
        NotifyDialog notifyDialog = NotifyDialog.BuildDialog(EditAreaActivity.this, R.style.MyDialogStyle).setTitle("挂衣分区").setContent1(info)
                .setRightTextOrOnClick("我知道了", null);
        notifyDialog.show();
    }
}
