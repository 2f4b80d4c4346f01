/*
 * Lets the user pick one service item from a searchable list and hands it back to the calling
 * screen. initData attaches a debounced text watcher and starts fetching the service types. Both
 * response overrides pass the service list to showServices. showServices turns each entry into a
 * SortModel with spelling keys and a sort letter, installs a fresh adapter, reapplies any text
 * already typed and wires item clicks. filterList reads the shared products and adapter fields and
 * does nothing until showServices has set them.
 */
package com.gallerel.xiyijiang.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.a.a.h.e;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ServiceBean;
import com.gallerel.xiyijiang.bean.ServiceTypes;
import com.gallerel.xiyijiang.callback.DebounceTextWatcher;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.pinyin.PinyinHelper;
import com.gallerel.xiyijiang.utils.pinyin.SortComparator;
import com.gallerel.xiyijiang.utils.pinyin.SortModel;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchProductActivity extends BaseActivity {
    private EditText searchInput;
    private PinyinHelper pinyinHelper;
    /**
     * Full unfiltered list built by buildSortList; it stays null until the first response arrives,
     * which filterList checks before doing anything.
     */
    private List<SortModel> products;
    private CommonAdapter adapter;
    private SortComparator comparator;
    private EmptyLayout orderListView;


    @Override
    public void initView() {
        setTitleText("搜索单品");
        searchInput = (EditText) findViewById(R.id.edit_search);
        orderListView = (EmptyLayout) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        pinyinHelper = PinyinHelper.getInstance();
        comparator = new SortComparator();
        // Each debounced text change refilters; typing before the data loads is ignored here, and
        // showServices applies it later.
        searchInput.addTextChangedListener(new DebounceTextWatcher(new DebounceTextWatcher.DebounceListener() {

            @Override
            public void onTextChanged(String text) {
                filterList(text);
            }
        }));

        fetchServices();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_product;
    }

    /**
     * Copies the three ids and the name from each service and derives the search keys: element 0
     * of getPinyinAndInitials becomes zimu and element 1 becomes initials.
     */
    private List<SortModel> buildSortList(List<ServiceBean> services) {
        List<SortModel> sortList = new ArrayList();
        for (int i = 0; i < services.size(); i++) {
            ServiceBean bean = services.get(i);
            String name = bean.getName();

            SortModel model = new SortModel();
            model.setParentId(bean.getParentId().get$oid());
            model.setSubId(bean.getSubId().get$oid());
            model.setId(bean.get_id().get$oid());
            model.setName(name);
            String[] array = pinyinHelper.getPinyinAndInitials(name);
            String zimu = array[0];
            String initials = array[1];
            model.setZimu(zimu);
            model.setInitials(initials);

            // The sort letter is the uppercased first character of zimu when it is A to Z,
            // otherwise '#'; e.g. a zimu starting with 'x' gives 'X', one starting with '3' gives
            // '#'.
            String pinyin = zimu.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (pinyin.matches("[A-Z]")) {
                model.setSortLetters(pinyin.toUpperCase());
            } else {
                model.setSortLetters("#");
            }
            sortList.add(model);
        }
        return sortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterList(String filterStr) {
        if (products == null || adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // Empty text shows everything; the list then refers to products itself, so the sort below
        // reorders products in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = products;
        } else {
            filterDateList.clear();
            for (SortModel model : products) {
                String name = model.getName();
                String initials = model.getInitials();
                String zimu = model.getZimu();
                // An item matches if its name contains the text anywhere, if its zimu starts with
                // the lowercased text, or if its initials start with the text exactly as typed.
                if (name.indexOf(filterStr.toString()) != -1 || zimu.startsWith(filterStr.toLowerCase().toString())
                        || initials.startsWith(filterStr.toString())) {
                    filterDateList.add(model);
                }
            }
        }
        // Results are ordered with SortComparator before the adapter receives them, for both the
        // full and the filtered list.
        Collections.sort(filterDateList, comparator);
        adapter.setData(filterDateList);
        adapter.notifyDataSetChanged();
    }


    private void fetchServices() {
        ((com.a.a.i.c) com.a.a.a_2.b(ApiUrls.SERVICE_TYPES)
                .tag(this)).execute(new ResponseCallback<LzyResponse<ServiceTypes>>(this) {
            @Override
            public void a(e<LzyResponse<ServiceTypes>> response) {

                com.a.a.j.d.a("网络请求-------");

                List<ServiceBean> services = response.c().getData().getService();

                showServices(services);
            }


            @Override
            public void c(e<LzyResponse<ServiceTypes>> response) {

                com.a.a.j.d.a("使用缓存-------");

                List<ServiceBean> services = response.c().getData().getService();

                showServices(services);
            }
        });
    }


    private void showServices(List<ServiceBean> services) {
        // Each call replaces products and the adapter, so a second delivery rebuilds the list from
        // scratch.
        products = buildSortList(services);
        adapter = new CommonAdapter<SortModel>(this, products, R.layout.item_search_product) {
            @Override
            public void convert(ViewHolder holder, SortModel item, int position) {
                holder.setVisibility(R.id.catalog, View.GONE);
                holder.setText(R.id.title, item.getName());
            }
        };
        orderListView.setAdapter(adapter);
        // Text typed before the data arrived was dropped by filterList's guard, so it is applied
        // now.
        if (!TextUtils.isEmpty(searchInput.getText())) {
            filterList(searchInput.getText().toString());
        }
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.a.a.j.d.a("--->点击search");
                // The adapter holds the filtered, sorted list, so position indexes what is on
                // screen rather than products.
                SortModel item = (SortModel) adapter.getItem(position);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("sortModel", item);
                intent.putExtras(bundle);
                // The chosen SortModel goes back to the caller under the key 'sortModel' with
                // RESULT_OK.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
