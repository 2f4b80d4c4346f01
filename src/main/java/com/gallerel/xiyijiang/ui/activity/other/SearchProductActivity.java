/*
 * Shows the merchant's service items in a searchable list and returns the one tapped to the
 * calling screen. On start the list is fetched from the server. Each item is turned into a
 * SortModel that carries its ids, a pinyin spelling, initials and a sort letter. Each text change
 * filters that list by name, spelling or initials, sorts the result with PinyinComparator and
 * hands it to the adapter. The adapter and the full list exist only after the first cached or
 * network reply. Tapping an item puts it into the result as "sortModel", sets RESULT_OK and closes
 * the screen.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ServiceBean;
import com.gallerel.xiyijiang.bean.ServiceTypes;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.pinyin.CharacterParser;
import com.gallerel.xiyijiang.utils.pinyin.PinyinComparator;
import com.gallerel.xiyijiang.utils.pinyin.SortModel;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchProductActivity extends BaseActivity {
    private EditText mEditSearch;
    private EmptyLayout mListView;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Full converted list, rebuilt on every reply; null until the first reply arrives.
     */
    private List<SortModel> SourceDateList;
    /**
     * Created anew in each upDateUi call, so a cached reply followed by a network reply leaves the
     * later data showing.
     */
    private CommonAdapter commonAdapter;

    @Override
    public void initUI() {
        setToolBarTitle("搜索单品");
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Every text change is passed to filterData, which does nothing until data has loaded.
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String str) {
                filterData(str);
            }
        }));
        getMerchantServiceById();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_product;
    }


    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<ServiceBean> data) {
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ServiceBean bean = data.get(i);
            String name = bean.getName();
            SortModel sortModel = new SortModel();
            // Parent, sub and own ids are copied from each bean's $oid values so the caller can
            // identify the item returned.
            sortModel.setParentId(bean.getParentId().get$oid());
            sortModel.setSubId(bean.getSubId().get$oid());
            sortModel.setId(bean.get_id().get$oid());
            sortModel.setName(name);
            // 汉字转换成拼音
            String[] selling = characterParser.getSelling(name);
            String zimu = selling[0];
            String initials = selling[1];
            sortModel.setZimu(zimu);
            sortModel.setInitials(initials);
            // The sort letter is the first character of zimu, upper-cased. For example "xiyi"
            // gives "X", while a spelling starting with a digit or symbol gives "#".
            String sortString = zimu.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // Typing before the first reply arrives is ignored, because there is nothing to filter
        // yet.
        if (SourceDateList == null || commonAdapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<>();

        // With empty input the full list itself is used, so the sort below reorders SourceDateList
        // in place. Any other input builds a new list of matches.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                String initials = sortModel.getInitials();
                String zimu = sortModel.getZimu();
                // An item matches when its name contains the input, its spelling starts with the
                // lower-cased input, or its initials start with the input exactly as typed. For
                // example "xi" matches a spelling "xiyi".
                if (name.indexOf(filterStr.toString()) != -1
                        || zimu.startsWith(filterStr.toLowerCase().toString())
                        || initials.startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        commonAdapter.setmDatas(filterDateList);
        commonAdapter.notifyDataSetChanged();
    }

    private void getMerchantServiceById() {
        PostRequest<LzyResponse<ServiceTypes>> post =
                OkGo.<LzyResponse<ServiceTypes>>post(Urls.URL_getMerchantServiceById)
                        .tag(this);
        // This callback receives both a cached reply and a network reply, and both pass through
        // upDateUi.
        post.execute(new DialogCallback<LzyResponse<ServiceTypes>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<ServiceTypes>> response) {
                OkLogger.i("网络请求-------");
                ServiceTypes data = response.body().getData();

                List<ServiceBean> service = data.getService();
                upDateUi(service);

            }

            @Override
            public void onCacheSuccess(Response<LzyResponse<ServiceTypes>> response) {
                OkLogger.i("使用缓存-------");
                ServiceTypes data = response.body().getData();

                final List<ServiceBean> service = data.getService();

                upDateUi(service);


            }

            @Override
            public void onError(Response<LzyResponse<ServiceTypes>> response) {
                HttpErrorException httpError = HttpExceptionUtils.getHttpErrorException(response);
                // Error code 503 closes the screen after a toast. Other errors show a dialog in
                // which confirm also closes the screen but cancel only dismisses the dialog.
                if (httpError.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    finish();
                } else {
                    DialogUtils.showMessageDialog(SearchProductActivity.this,
                            R.mipmap.img_error,
                            "获取商家价服务列表失败",
                            httpError.getInfo(),
                            "关闭",
                            new DialogUtils.MyDialogInterface() {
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

    private void upDateUi(List<ServiceBean> service) {

        // The whole list is rebuilt from this reply, so any filter text typed earlier is not
        // reapplied until the text changes again.
        SourceDateList = filledData(service);

        commonAdapter = new CommonAdapter<SortModel>(this, SourceDateList, R.layout.item_search_product) {
            @Override
            public void convertPosition(ViewHolder helper, SortModel item, int position) {
                // The catalog header view in each row is always hidden; only the item name is
                // shown.
                helper.setVisibility(R.id.catalog, View.GONE);
                helper.setText(R.id.title, item.getName());
            }

        };

        mListView.setAdapter(commonAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OkLogger.i("--->点击search");
                // The item is read from the adapter rather than SourceDateList, because after
                // filtering the adapter holds the filtered list and position refers to that.
                SortModel sortModel = (SortModel) commonAdapter.getItem(position);
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                // The caller reads the tapped item from the "sortModel" Serializable extra,
                // together with RESULT_OK.
                bundle.putSerializable("sortModel", sortModel);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
