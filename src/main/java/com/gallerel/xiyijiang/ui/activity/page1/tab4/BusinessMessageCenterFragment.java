package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.request.BusinessMessageBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HtmlUtil;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 营业通知
 */
public class BusinessMessageCenterFragment extends BaseFragment implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    private List<BusinessMessageBean.MerchantPushMsgListDTO> merchantPushMsgListDTOS = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private int pageIndex=1;
    /**
     * Counts first-page failures and is reset to 1 on each refresh. Starting at 1, the first two
     * failures retry and the third (count 4) shows the error dialog.
     */
    private int count = 1;
    private int unreadNum;
    /**
     * Blocks a second search while one is loading. It is cleared in onFinish.
     */
    private boolean isSearch;
    private ClearEditText mEditSearch;
    @Override
    public int onCreateResource() {
        return R.layout.activity_msg_listview;
    }

    @Override
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);
        mEditSearch= view.findViewById(R.id.edit_search);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    if(!isSearch){
                        // The keyboard action searches only with a non-empty keyword.
                        if(!TextUtils.isEmpty(MessageCenterActivity.searchContext)){
                            hideSoftInput();
                            isSearch = true;
                            onRefresh();

                        }
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String searchText) {
                // The keyword lives in a static on MessageCenterActivity, which getMsgList,
                // initView and onResume all read.
                MessageCenterActivity.searchContext = searchText;
            }
        },refreshLayout));
        view.findViewById(R.id.searchTextBtn).setOnClickListener(v ->{
            // Unlike the keyboard action, the button also runs with an empty keyword, reloading
            // the unfiltered list.
            if(!isSearch){
                hideSoftInput();
                isSearch = true;
                onRefresh();
            }
        });
        view.findViewById(R.id.clearAllBtn).setOnClickListener(v ->{
            clearAllUnread();
        });

        // Must stay equal to the pageSize of 20 sent in getMsgList, since loadMore is given each
        // page's returned size.
        mListView.getListView().setPageSize(20);

        commonAdapter = new CommonAdapter<BusinessMessageBean.MerchantPushMsgListDTO>(getActivity(), merchantPushMsgListDTOS, R.layout.item_business_message) {
            @Override
            public void convert(ViewHolder helper, BusinessMessageBean.MerchantPushMsgListDTO item) {
                String title = item.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    helper.setText(R.id.itemMsgTitleText, title);
                } else {
                    helper.setText(R.id.itemMsgTitleText, "消息通知");
                }
                String createTimeBean = item.getShowTime();
                String content = item.getContent();
                if (!TextUtils.isEmpty(content)) {
                    String deContent = HtmlUtil.delHTMLTag(content);
                    helper.setText(R.id.tv_content, deContent);
                    helper.setVisibility(R.id.tv_content, View.VISIBLE);
                }else {
                    // INVISIBLE keeps the row's layout height.
                    helper.setVisibility(R.id.tv_content, View.INVISIBLE);
                }
                if (createTimeBean != null) {
                    helper.setText(R.id.itemMsgTimeText, createTimeBean);
                }else {
                    // Cleared explicitly so a reused row does not keep an earlier item's time.
                    helper.setText(R.id.itemMsgTimeText, "");
                }

                // isRead 1 hides the unread marker, and any other value shows it.
                if (item.getIsRead() == 1){
                    helper.setVisibility(R.id.itemMsgIsReaderText,View.INVISIBLE);
                }else {
                    helper.setVisibility(R.id.itemMsgIsReaderText,View.VISIBLE);
                }


            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions past the data list are ignored.
                if (position > merchantPushMsgListDTOS.size()-1){
                    return;
                }
                BusinessMessageBean.MerchantPushMsgListDTO merchantPushMsgListDTO = merchantPushMsgListDTOS.get(position);
                String pushMsgIdTemp  = merchantPushMsgListDTO.getMsgId();
                Intent intent;
                // notifyType 1 opens the custom detail screen; any other value opens the standard
                // one. Both receive the msgId as "pushMsgId".
                if (merchantPushMsgListDTO.getNotifyType() == 1){
                    intent = new Intent(BusinessMessageCenterFragment.this.getActivity(), MessageCustomDetailsActivity.class);
                    intent.putExtra("pushMsgId",pushMsgIdTemp);
                }else {
                     intent = new Intent(BusinessMessageCenterFragment.this.getActivity(), MessageDetailsActivity.class);
                    intent.putExtra("pushMsgId",pushMsgIdTemp);
                }

                // Marks the row read locally before opening it. The badge is decremented only
                // while above zero, so it never goes negative.
                if (merchantPushMsgListDTO.getIsRead() == 0){
                    merchantPushMsgListDTO.setIsRead(1);
                    commonAdapter.notifyDataSetChanged();
                    if (unreadNum>=1){
                        unreadNum--;
                        MessageCenterActivity messageCenterActivity = (MessageCenterActivity) getActivity();
                        messageCenterActivity.setUiBusiness(unreadNum);
                    }
                }

                startActivity(intent);
            }
        });


        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // 刷新加载事件
        mListView.setOnMoreListViewListener(this,refreshLayout);

        // Loads automatically only when no keyword is stored.
        if(TextUtils.isEmpty(MessageCenterActivity.searchContext)){
            //调用刷新方法
            refreshLayout.setRefreshing(true);
            onRefresh();
        }


    }

    public void getMsgList(){
        Request request = OkGo.<LzyResponse<BusinessMessageBean>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/pushMsg/list").tag(this);
        // The keyword is sent only when non-empty; otherwise the full list is requested.
        if(!TextUtils.isEmpty(MessageCenterActivity.searchContext)){
            request.params("keyword",MessageCenterActivity.searchContext);
        }
        request.params("pageIndex",pageIndex)
                .params("pageSize", 20)
                .params("msgType", 0)
                .execute(new DialogCallback<LzyResponse<BusinessMessageBean>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<BusinessMessageBean>> response) {
                        BusinessMessageBean businessMessageBean = response.body().getData();

                        List<BusinessMessageBean.MerchantPushMsgListDTO> msgList = businessMessageBean.getMerchantPushMsgList();

                        // Advanced before loadMore so it receives the number of the next page to
                        // fetch. After page 1 succeeds it is 2.
                        pageIndex++;

                        merchantPushMsgListDTOS.addAll(msgList);
                        commonAdapter.notifyDataSetChanged();

                        int size = msgList.size();

                        mListView.loadMore(pageIndex,size);

                        // The badge is taken from the server only on unfiltered loads. A keyword
                        // search leaves it as last set.
                        if(TextUtils.isEmpty(MessageCenterActivity.searchContext)){

                            unreadNum = businessMessageBean.getUnreadNum();
                            MessageCenterActivity messageCenterActivity = (MessageCenterActivity) getActivity();
                            messageCenterActivity.setUiBusiness(unreadNum);
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<BusinessMessageBean>> response) {

                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        // Only first-page failures retry, and they reload page 1 without clearing
                        // the list. Later pages just toast, so rows already loaded stay.
                        if(pageIndex == 1) {
                            count++;
                            if (count < 4) {
                                onLoadMoreList();
                            } else {

                                DialogUtils.showMessageDialog(getActivity(),R.mipmap.img_error, "获取消息列表失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        // The close button also finishes the host activity, while
                                        // cancel only dismisses the dialog.
                                        getActivity().finish(); //关闭界面
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });

                            }
                        }else {
                            Toast.makeText(getActivity(),"获取消息列表失败："+httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                        // onFinish runs after both success and error, so the spinner always stops
                        // and a new search is allowed again.
                        isSearch = false;
                    }
                });
    }

    public void clearAllUnread(){
        Request request = OkGo.<LzyResponse<Void>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/pushMsg/clearAllUnread").tag(this);
        request.params("msgType", 0)
                .execute(new DialogCallback<LzyResponse<Void>>(getActivity()) {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The stream call needs API 24. Below that, a plain loop marks the rows
                        // read locally.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            merchantPushMsgListDTOS.stream().forEach(item -> item.setIsRead(1));
                        } else {
                            for (BusinessMessageBean.MerchantPushMsgListDTO item : merchantPushMsgListDTOS) {
                                item.setIsRead(1);
                            }
                        }
                        unreadNum = 0;
                        commonAdapter.notifyDataSetChanged();
                        ((MessageCenterActivity) getActivity()).setUiBusiness(0);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(getActivity(),R.mipmap.img_error, "清扫未读失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
    @Override
    public void onLoadMoreList() {
        getMsgList();
    }

    @Override
    public synchronized  void onRefresh() {
        // A list request still on its way is dropped, so its rows do not join the new list.
        OkGo.getInstance().cancelTag(this);
        pageIndex=1;
        count = 1;
        merchantPushMsgListDTOS.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();

        OkLogger.i("------>onRefresh");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the box with the shared keyword, which may have changed while this fragment was
        // not shown. The cursor is moved to the end.
        if(!TextUtils.isEmpty(MessageCenterActivity.searchContext)){
            if(!mEditSearch.getText().toString().equals(MessageCenterActivity.searchContext)){
                mEditSearch.setText(MessageCenterActivity.searchContext);
                mEditSearch.setSelection(MessageCenterActivity.searchContext.length());
            }
        }else {
            if(mEditSearch.getText().length()>0){
                // setText fires the text watcher, so the box is cleared only when it has text.
                mEditSearch.setText("");
            }
        }
    }
}
