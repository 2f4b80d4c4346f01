/*
 * Shows a paged, searchable list of platform messages (msgType 1) for the message center screen,
 * lets a tap open a message and mark it read, and can clear all unread messages on the server.
 * initView wires the search box, search button, clear-all button, row adapter and pull-to-refresh.
 * onRefresh resets paging and calls onLoadMoreList, which calls getMsgList; the list widget calls
 * onLoadMoreList again for later pages. The keyword lives in the static
 * MessageCenterActivity.searchContext, which the text watcher writes, getMsgList sends and
 * onResume copies back into the box. The unread count is held in unreadNum and pushed to the host
 * activity through setUiPlatform after loads, taps and clear-all.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.PlatformMessageBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.ui.activity.BasicWebViewActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the load-more listener of the list widget and the pull-to-refresh listener, so both
 * gestures end in the same request method.
 */
public class PlatformMessageCenterFragment extends BaseFragment implements MoreListView.OnMoreListViewListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Wraps the MoreListView; getListView() reaches the inner list for paging settings.
     */
    private EmptyLayout mListView;
    private SwipeRefreshLayout refreshLayout;
    private ClearEditText mEditSearch;
    /**
     * True from the moment a search starts until onFinish of that list request, so repeated search
     * taps are ignored meanwhile.
     */
    private boolean isSearch;

    /**
     * One-based number of the next page to request: onRefresh sets it to 1 and each successful
     * load adds one, while a failed load leaves it unchanged, so the next load asks for the same
     * page again.
     */
    private int pageIndex = 1;
    /**
     * Backing list shared with the adapter; each page is appended, and onRefresh empties it.
     */
    private List<PlatformMessageBean.MerchantPushMsgListDTO> msgBeanList;
    private CommonAdapter commonAdapter;
    /**
     * Unread count for the badge: it is taken from the server on unfiltered loads, lowered by one
     * on each tap of an unread row and set to 0 by clear-all.
     */
    private int unreadNum;

    @Override
    public int onCreateResource() {
        return R.layout.activity_msg_listview;
    }

    @Override
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);
        mEditSearch = view.findViewById(R.id.edit_search);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The isSearch check stops a second search from starting while one is still
                // loading. Returning false leaves the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //搜索按键action
                    // Unlike the search button, the keyboard action does nothing while the stored
                    // keyword is empty.
                    if (!isSearch && !TextUtils.isEmpty(MessageCenterActivity.searchContext)) {
                        hideSoftInput();
                        isSearch = true;
                        onRefresh();
                    }
                }
                return false;
            }
        });
        // Typing only stores the text in the shared static field; no request starts until the
        // keyboard action or the search button is used.
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String context) {
                MessageCenterActivity.searchContext = context;
            }
        }, refreshLayout));

        // Runs even with an empty keyword, in which case the refresh reloads the unfiltered list.
        view.findViewById(R.id.searchTextBtn).setOnClickListener(v -> {
            if (!isSearch) {
                hideSoftInput();
                isSearch = true;
                onRefresh();
            }
        });

        // The server clears unread state for msgType 1, and the rows change only after it
        // succeeds.
        view.findViewById(R.id.clearAllBtn).setOnClickListener(v -> {
            clearAllUnread();
        });


        // Matches the pageSize of 20 sent in getMsgList.
        mListView.getListView().setPageSize(20);
        msgBeanList = new ArrayList<>();
        // Binds each message to an item_notice_message row; rows are recycled, so every branch
        // below sets each view it touches to avoid leftovers from a previous message.
        commonAdapter = new CommonAdapter<PlatformMessageBean.MerchantPushMsgListDTO>(getActivity(), msgBeanList,
                R.layout.item_notice_message) {

            @Override
            public void convert(ViewHolder helper, PlatformMessageBean.MerchantPushMsgListDTO item) {
                final String title = item.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    helper.setText(R.id.itemMsgTitleText, title);
                } else {
                    // A missing or empty title falls back to a fixed notice title.
                    helper.setText(R.id.itemMsgTitleText, "消息通知");
                }

                List<String> urls = item.getImages();
                // A null or empty image list hides the whole image row.
                if (urls == null) {
                    helper.setVisibility(R.id.ll_image, View.GONE);
                } else {
                    // Each case sets all four slots and the "more" hint, because a recycled row
                    // may still show images from a longer list; unused slots are INVISIBLE, which
                    // keeps their space. For example, 6 urls go to default: slots 0 to 2 load,
                    // slot 3 is GONE and the hint shows.
                    switch (urls.size()) {
                        case 0:
                            helper.setVisibility(R.id.ll_image, View.GONE);
                            break;
                        case 1:
                            // Shows a loading image until the download finishes and an error image
                            // if it fails, rounds the corners with RoundTransform(5), and decodes
                            // as RGB_565 at 2 bytes per pixel instead of 4. The url is used as the
                            // request tag.
                            Picasso.with(getActivity()).load(urls.get(0)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(0)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image0)));
                            helper.setVisibility(R.id.iv_image0, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image1, View.INVISIBLE);
                            helper.setVisibility(R.id.iv_image2, View.INVISIBLE);
                            helper.setVisibility(R.id.iv_image3, View.INVISIBLE);
                            helper.setVisibility(R.id.tv_more, View.GONE);
                            helper.setVisibility(R.id.ll_image, View.VISIBLE);
                            break;
                        case 2:
                            Picasso.with(getActivity()).load(urls.get(0)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(0)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image0)));
                            Picasso.with(getActivity()).load(urls.get(1)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(1)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image1)));
                            helper.setVisibility(R.id.iv_image0, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image1, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image2, View.INVISIBLE);
                            helper.setVisibility(R.id.iv_image3, View.INVISIBLE);
                            helper.setVisibility(R.id.tv_more, View.GONE);
                            helper.setVisibility(R.id.ll_image, View.VISIBLE);
                            break;
                        case 3:
                            Picasso.with(getActivity()).load(urls.get(0)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(0)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image0)));
                            Picasso.with(getActivity()).load(urls.get(1)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(1)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image1)));
                            Picasso.with(getActivity()).load(urls.get(2)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(2)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image2)));
                            helper.setVisibility(R.id.iv_image0, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image1, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image2, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image3, View.INVISIBLE);
                            helper.setVisibility(R.id.tv_more, View.GONE);
                            helper.setVisibility(R.id.ll_image, View.VISIBLE);
                            break;
                        case 4:
                            Picasso.with(getActivity()).load(urls.get(0)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(0)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image0)));
                            Picasso.with(getActivity()).load(urls.get(1)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(1)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image1)));
                            Picasso.with(getActivity()).load(urls.get(2)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(2)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image2)));
                            Picasso.with(getActivity()).load(urls.get(3)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(3)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image3)));
                            helper.setVisibility(R.id.iv_image0, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image1, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image2, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image3, View.VISIBLE);
                            helper.setVisibility(R.id.tv_more, View.GONE);
                            helper.setVisibility(R.id.ll_image, View.VISIBLE);
                            break;
                        default:
                            // more than four images: show the first three and the "more" hint
                            Picasso.with(getActivity()).load(urls.get(0)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(0)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image0)));
                            Picasso.with(getActivity()).load(urls.get(1)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(1)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image1)));
                            Picasso.with(getActivity()).load(urls.get(2)).placeholder(R.mipmap.ic_loading).transform(new RoundTransform(5)).error
                                    (R
                                            .mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(urls.get(2)).into(((ImageView) helper
                                    .getView
                                            (R.id.iv_image2)));
                            helper.setVisibility(R.id.iv_image0, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image1, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image2, View.VISIBLE);
                            helper.setVisibility(R.id.iv_image3, View.GONE);
                            helper.setVisibility(R.id.tv_more, View.VISIBLE);
                            helper.setVisibility(R.id.ll_image, View.VISIBLE);
                            break;
                    }
                }

                // Read here but shown only after the content block below.
                final String showTime = item.getShowTime();

                final String content = item.getThumbnailContent();
                if (!TextUtils.isEmpty(content)) {
                    helper.setText(R.id.tv_content, content);
                    helper.setVisibility(R.id.tv_content, View.VISIBLE);
                } else {
                    // INVISIBLE keeps the content line's space, so rows without a summary keep the
                    // same height.
                    helper.setVisibility(R.id.tv_content, View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(showTime)) {
                    helper.setText(R.id.itemMsgTimeText, showTime);
                } else {
                    // Explicitly blank so a recycled row does not keep another message's time.
                    helper.setText(R.id.itemMsgTimeText, "");
                }
                // Only isRead == 1 hides the unread marker; any other value shows it.
                if (item.getIsRead() == 1) {
                    helper.setVisibility(R.id.itemMsgIsReaderText, View.INVISIBLE);
                } else {
                    helper.setVisibility(R.id.itemMsgIsReaderText, View.VISIBLE);
                }

            }
        };
        mListView.setAdapter(commonAdapter);

        // Opens the tapped message and, if it was unread, marks it read locally and lowers the
        // badge count.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last loaded message are ignored, so get() never reads out of
                // range.
                if (position > msgBeanList.size() - 1) {
                    return;
                }
                final PlatformMessageBean.MerchantPushMsgListDTO msgBeanTemp = msgBeanList.get(position);
                String pushMsgIdTemp = msgBeanTemp.getMsgId();
                // notifyType 2 opens a web page with a fixed title; every other type opens
                // MessageDetailsActivity. Both receive the message id as pushMsgId.
                if (msgBeanTemp.getNotifyType() == 2) {
                    Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);
                    intent.putExtra("title", "预开户账户-开单提醒");
                    intent.putExtra("pushMsgId", pushMsgIdTemp);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
                    intent.putExtra("pushMsgId", pushMsgIdTemp);
                    startActivity(intent);
                }
                // Only the local copy changes here; no server call is made. The count never goes
                // below zero: with unreadNum 3, a tap on an unread row makes it 2 and the activity
                // shows 2.
                if (msgBeanTemp.getIsRead() == 0) {
                    msgBeanTemp.setIsRead(1);
                    commonAdapter.notifyDataSetChanged();
                    if (unreadNum >= 1) {
                        unreadNum--;
                        MessageCenterActivity activity = (MessageCenterActivity) getActivity();
                        activity.setUiPlatform(unreadNum);
                    }
                }

            }
        });

        // The same accent colour is given for all three spinner colours.
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The list widget gets this fragment for load-more events and the refresh layout alongside
        // it.
        mListView.setOnMoreListViewListener(this, refreshLayout);
        // The first page loads automatically only when no keyword is stored; with a stored keyword
        // the list stays empty until a search is started.
        if (TextUtils.isEmpty(MessageCenterActivity.searchContext)) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Posts one page request built from pageIndex, the stored keyword and msgType 1; tag(this)
     * lets onRefresh cancel it.
     */
    public void getMsgList() {
        PostRequest<LzyResponse<PlatformMessageBean>> request = OkGo.<LzyResponse<PlatformMessageBean>>post("https://gw.laundry-merchant.example/xyj-merchant/xyjacc/soa/pushMsg/list")
                .tag(this);
        // The keyword is sent only when non-empty, so an empty box asks for the full list.
        if (!TextUtils.isEmpty(MessageCenterActivity.searchContext)) {
            request.params("keyword", MessageCenterActivity.searchContext);
        }
        request.params("pageIndex", pageIndex).params("pageSize", 20)
                .params("msgType", 1)
                .execute(new DialogCallback<LzyResponse<PlatformMessageBean>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<PlatformMessageBean>> response) {
                        // The page is appended before pageIndex is passed on, so loadMore sees the
                        // number of the next page and the size of this one.
                        final PlatformMessageBean megInfoBean = response.body().getData();
                        List<PlatformMessageBean.MerchantPushMsgListDTO> msgBeanListTemp = megInfoBean.getMerchantPushMsgList();

                        // For example, a first page of 20 rows moves pageIndex from 1 to 2 and
                        // calls loadMore(2, 20).
                        pageIndex++;
                        msgBeanList.addAll(msgBeanListTemp);
                        commonAdapter.notifyDataSetChanged();

                        int size = msgBeanListTemp.size();
                        mListView.loadMore(pageIndex, size);

                        // During a search the badge keeps its unfiltered count instead of the
                        // count returned with the filtered results.
                        if (TextUtils.isEmpty(MessageCenterActivity.searchContext)) {
                            unreadNum = megInfoBean.getUnreadNum();
                            MessageCenterActivity activity = (MessageCenterActivity) getActivity();
                            activity.setUiPlatform(unreadNum);
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<PlatformMessageBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        if (pageIndex == 1) {
                            DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "获取消息列表失败",
                                    exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                            // Closing the dialog also finishes the activity, since
                                            // the list has nothing to show.
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            Toast.makeText(getActivity(), "获取消息列表失败：" + exception.getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                        isSearch = false;
                    }
                });
    }

    /**
     * Asks the server to clear all unread msgType 1 messages; the local rows and count change only
     * in onSuccess.
     */
    public void clearAllUnread() {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://gw.laundry-merchant.example/xyj-merchant/xyjacc/soa/pushMsg/clearAllUnread")
                .tag(this);
        request.params("msgType", 1);
        request.execute(new DialogCallback<LzyResponse<Void>>(getActivity()) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Marks every loaded row as read on all API levels.
                for (PlatformMessageBean.MerchantPushMsgListDTO item : msgBeanList) {
                    item.setIsRead(1);
                }
                // Setting the count to 0 means later taps on rows marked read before a reload
                // cannot lower it further.
                unreadNum = 0;
                commonAdapter.notifyDataSetChanged();
                ((MessageCenterActivity) getActivity()).setUiPlatform(0);
            }

            // Nothing local was changed before the call, so after an error the rows still show
            // their unread markers; the dialog only dismisses itself.
            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "清扫未读失败",
                        exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
    public synchronized void onRefresh() {
        // A list request still on its way is dropped, so its rows do not join the new list.
        OkGo.getInstance().cancelTag(this);
        // Must be reset before onLoadMoreList, or the new request would continue from the old page
        // number.
        pageIndex = 1;
        msgBeanList.clear();
        // The widget and the adapter both drop the old rows before the first page of the new list
        // arrives.
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(MessageCenterActivity.searchContext)) {
            // The text is set only when it differs, so the cursor is not moved for nothing; the
            // selection puts the cursor after the last character.
            if (!mEditSearch.getText().toString().equals(MessageCenterActivity.searchContext)) {
                mEditSearch.setText(MessageCenterActivity.searchContext);
                mEditSearch.setSelection(MessageCenterActivity.searchContext.length());
            }
        } else {
            // An empty shared keyword clears any text left in the box.
            if (mEditSearch.getText().length() > 0) {
                mEditSearch.setText("");
            }
        }
    }
}
