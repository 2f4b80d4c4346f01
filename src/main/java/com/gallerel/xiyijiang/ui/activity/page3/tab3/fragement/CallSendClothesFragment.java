/*
 * Shows a paged, searchable list of orders fetched with querySend, deliverType 1 and status 10,
 * and opens an order's detail screen on tap. Pull-to-refresh, first visibility, search typing and
 * an UpDataListEvent of type 0 (acted on at the next resume) all go through onRefresh, which
 * resets pageIndex to 1 and calls onLoadMoreList; scrolling for more calls onLoadMoreList
 * directly. The shared jsonCallback clears the list when the answer is for page 1. updateUi then
 * appends the orders, advances pageIndex, writes the loaded count into the second tab's title and
 * starts any search typed while the request ran. Each row lays out the order's hanger codes in
 * four rows by hanger type.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab3.fragement;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CallSendClothesFragment extends BaseFragment implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Its tab at index 1 gets the order count in updateUi, so it must be set, through newInstance,
	 * before any load answer arrives.
	 */
	private TabLayout mTabLayout;

	public void setmTabLayout(TabLayout mTabLayout) {
		this.mTabLayout = mTabLayout;
	}


	/**
	 * Next page to request; onRefresh resets it to 1 and updateUi adds one after each answer, so a
	 * value of 1 in onSuccess marks a fresh list.
	 */
	private int pageIndex = 1;
	private EmptyLayout mListView;
	private SwipeRefreshLayout refreshLayout;
	private List<OrdersBean> orderList;
	private CommonAdapter commonAdapter;

	private EditText mEditSearch;

	/**
	 * Text typed while a search load is running; updateUi starts one more refresh with it and
	 * clears it.
	 */
	private  String search;//拖延 加载
	/**
	 * True from a search-started refresh until its answer arrives or the request finishes; while
	 * true, typing only stores the text in search.
	 */
	private  boolean isSearch;
	/**
	 * Search text sent as cpo by onLoadMoreList; null or empty sends no filter.
	 */
	private String searchContext;

	@Override
	public int onCreateResource() {
		return R.layout.common_search_empty_listview;
	}

	@Override
	public void initView(View view) {
		// Registered here and unregistered in onDestroy, so onEvent can mark the list stale while
		// the fragment lives.
		EventBus.getDefault().register(this);
		refreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.refreshLayout));
		mListView = ((EmptyLayout) view.findViewById(R.id.lv_order));
		orderList = new ArrayList<>();
		mEditSearch = view.findViewById(R.id.edit_search);
		mEditSearch.setHint("姓名/手机号/订单号");

		mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
			@Override
			public void load(String s) {
				searchContext = s;
				search = s;
				if (!isSearch) {
					OkLogger.i("-->可进入--》");
					// onLoadMoreList tags its requests with this fragment, so this drops the
					// answer to the older query before the new one is sent.
					OkGo.getInstance().cancelTag(CallSendClothesFragment.this);
					// Cleared because this text is already in searchContext and loads now; search
					// stays non-null only for text typed during a load, for updateUi to pick up.
					search = null;
					isSearch = true;
					onRefresh();
				} else {
					OkLogger.i("-->正在加载--》");
				}

			}
		}));
		commonAdapter = new CommonAdapter<OrdersBean>(getContext(),orderList,R.layout.item_list_common) {
			@Override
			public void convert(ViewHolder helper, final OrdersBean item) {
				helper.setText(R.id.tv_orderid,"订单编号：" + item.getOrderNo());

				List<ClothesBean> clothesBeanList = item.getClothes();

				String contact = item.getContact();
				// With a non-empty contact the phone line also shows the contact in full-width
				// brackets; otherwise only the phone.
				if (contact != null && contact.length() > 0) {
					helper.setText(R.id.tv_phone, "手机：" + item.getPhone() + "（" + contact + "）");
				} else {
					helper.setText(R.id.tv_phone, "手机：" + item.getPhone());
				}
				helper.setVisibility(R.id.tv_address, View.VISIBLE);
				// Hidden when the address is null or empty; the text is still set below either
				// way.
				if (item.getAddress() == null || item.getAddress().length() == 0) {
					helper.setVisibility(R.id.tv_address, View.GONE);
				} else {
					helper.setVisibility(R.id.tv_address, View.VISIBLE);
				}
				helper.setText(R.id.tv_address, "地址：" + item.getAddress());
				helper.setText(R.id.tv_img_type,"开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));

				// The clothes count is a string; the line is hidden when it is null or empty.
				if(TextUtils.isEmpty(item.getRecordClothesCount())){
					helper.setVisibility(R.id.tv_goods_counts, View.GONE);
				}else{
					helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
					helper.setText(R.id.tv_goods_counts,"衣物：" + item.getRecordClothesCount()+"件");
				}

				if (item.getGetCode() == null) {
					helper.setVisibility(R.id.tv_order_create,View.GONE);
				} else {
					helper.setVisibility(R.id.tv_order_create,View.VISIBLE);
					helper.setVisibility(R.id.tv_order_create,View.GONE);
				}
				helper.setVisibility(R.id.tv_time, View.GONE);
				LinearLayout ll_guapai = helper.getView(R.id.ll_guapai);
				LinearLayout ll_tiepai = helper.getView(R.id.ll_tiepai);
				LinearLayout ll_baipai = helper.getView(R.id.ll_baipai);
				LinearLayout ll_guadian = helper.getView(R.id.ll_guadian);
				LinearLayout ll_guapai_contain = helper.getView(R.id.ll_guapai_contain);
				LinearLayout ll_tiepai_contain = helper.getView(R.id.ll_tiepai_contain);
				LinearLayout ll_baipai_contain = helper.getView(R.id.ll_baipai_contain);
				LinearLayout ll_guadian_contain = helper.getView(R.id.ll_guadian_contain);
				helper.setVisibility(R.id.tv_desc, View.GONE);
				// Rows are emptied and their containers hidden first, so each bind builds the
				// hanger codes from nothing and no code from an earlier bind of this row view
				// stays.
				ll_guapai.removeAllViews();
				ll_tiepai.removeAllViews();
				ll_baipai.removeAllViews();
				ll_guadian.removeAllViews();
				ll_guapai_contain.setVisibility(View.GONE);
				ll_tiepai_contain.setVisibility(View.GONE);
				ll_baipai_contain.setVisibility(View.GONE);
				ll_guadian_contain.setVisibility(View.GONE);
				// An order with status 16 shows no hanger codes; otherwise each garment's code
				// goes into the row for its hanger type, 4, 1, 3 or 2.
				if (item.getStatus() != 16) {
					// Each flag is set once its row has its ellipsis; the switch below then skips
					// every later garment of that type.
					boolean istrueguapai = false;
					boolean istruebaipai = false;
					boolean istruetiepai = false;
					boolean istrueguadian = false;
					for (ClothesBean clothesBean : clothesBeanList) {
						OkLogger.i("clothesBean.getHangerCode()" + clothesBean.getHangerCode());
						// Separators count as children, so 7 children means 4 codes with 3
						// dividers between them; the ellipsis then makes 8, so it is added only
						// once and the flag stops further codes in this row. It is added only when another
						// code of the row's type would be shown.
						boolean shown = clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16;
						if (ll_guapai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 4) {
							TextView textView = new TextView(getContext());
							textView.setText("...");
							ll_guapai.addView(textView);
							istrueguapai = true;
						}
						if (ll_tiepai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 1) {
							TextView textView = new TextView(getContext());
							textView.setText("...");
							ll_tiepai.addView(textView);
							istruetiepai = true;
						}
						// Here the limit is 3 children, that is 2 codes with one divider.
						if (ll_guadian.getChildCount() == 3 && shown && clothesBean.getHangerType() == 2) {
							TextView textView = new TextView(getContext());
							textView.setText("...");
							ll_guadian.addView(textView);
							istrueguadian = true;
						}
						// Here the limit is 5 children, that is 3 codes with 2 dividers.
						if (ll_baipai.getChildCount() == 5 && shown && clothesBean.getHangerType() == 3) {
							TextView textView = new TextView(getContext());
							textView.setText("...");
							ll_baipai.addView(textView);
							istruebaipai = true;
						}
						// A garment with no hanger code or with status 13 or 16 adds nothing to
						// any row.
						if (clothesBean.getHangerCode() == null || clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16) {
							helper.setVisibility(R.id.view_line, View.GONE);
							continue;
						} else {
							String hanger = clothesBean.getHangerCode();
							switch (clothesBean.getHangerType()) {
								case 3:
									if (istruebaipai == false) {
										View view = createView();
										// The code needs at least 4 characters; for example
										// 12345678 becomes 123  4-5678.
										hanger = hanger.substring(0, 3) + "  " + hanger.substring(3, 4) + "-" + hanger.substring(4);
										SpannableString ss = new SpannableString(hanger);
										// The first three characters keep full size and everything
										// from index 3, including the added spaces and dash, is
										// drawn at 0.83 of it; this spanned text replaces the
										// plain text createTextView set.
										ss.setSpan(new RelativeSizeSpan(0.83f), 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										TextView textView = createTextView(hanger);
										textView.setText(ss);
										if (ll_baipai_contain.getVisibility() == View.GONE) {
											ll_baipai_contain.setVisibility(View.VISIBLE);
										}
										setHangerCode(ll_baipai, view, textView);
									}
									break;
								case 4:
									if (istrueguapai == false) {
										View view = createView();
										TextView textView = createTextView(hanger);
										if (ll_guapai_contain.getVisibility() == View.GONE) {
											ll_guapai_contain.setVisibility(View.VISIBLE);
										}
										setHangerCode(ll_guapai, view, textView);
									}
									break;
								case 1:
									if (istruetiepai == false) {
										View view = createView();
										TextView textView = createTextView(hanger);

										if (ll_tiepai_contain.getVisibility() == View.GONE) {
											ll_tiepai_contain.setVisibility(View.VISIBLE);
										}
										setHangerCode(ll_tiepai, view, textView);
									}
									break;
								case 2:
									if (istrueguadian == false) {
										View view = createView();
										// The garment's region goes in front of the code, two
										// spaces apart.
										hanger = clothesBean.getRegion() + "  " + hanger;
										TextView textView = createTextView(hanger);

										if (ll_guadian_contain.getVisibility() == View.GONE) {
											ll_guadian_contain.setVisibility(View.VISIBLE);
										}
										setHangerCode(ll_guadian, view, textView);
									}
									break;
							}
							helper.setVisibility(R.id.view_line, View.GONE);
							continue;
						}


					}

				} else {
					helper.setVisibility(R.id.view_line, View.GONE);
					ll_guapai_contain.setVisibility(View.GONE);
					ll_tiepai_contain.setVisibility(View.GONE);
					ll_baipai_contain.setVisibility(View.GONE);
					ll_guadian_contain.setVisibility(View.GONE);
				}
			}
		};
		mListView.setAdapter(commonAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions past the last order, such as an extra footer row, open nothing.
				if(position > orderList.size()-1)
					return;
				Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
				intent.putExtra("showShopValue",true);
				// The detail screen gets the order's id along with fixed values showShopValue true
				// and payShow 2.
				intent.putExtra("orderId",orderList.get(position).get_id().get$oid());
				intent.putExtra("payShow", 2);
				startActivity(intent);
			}
		});
		refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
		refreshLayout.setOnRefreshListener(this);
		mListView.setOnMoreListViewListener(this, refreshLayout);
	}
	/**
	 * A divider goes before every code except the first, so n codes give 2n − 1 children; the
	 * ellipsis limits in convert count on this.
	 */
	private void setHangerCode(LinearLayout ll, View view, TextView textView) {
		if (ll.getChildCount() >= 1) {
			ll.addView(view);
		}
		ll.addView(textView);
	}

	private TextView createTextView(String hanger) {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(DisplayUtils.dip2px(getContext(), 8), 0, DisplayUtils.dip2px(getContext(), 8), 0);
		textView.setLayoutParams(params);
		textView.setTextColor(getResources().getColor(R.color.color_title));
		textView.setTextSize(17);
		textView.setText(hanger);
		return textView;
	}

	/**
	 * A 1 dp wide line filling the row height, placed between two codes.
	 */
	private View createView() {
		View view = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT);

		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.view_bg));
		return view;
	}


	@Override
	protected void onFragmentFirstVisible() {
		super.onFragmentFirstVisible();
		// Shows the spinner itself since this call to onRefresh is not a pull; onFinish hides it.
		refreshLayout.setRefreshing(true);
		onRefresh();
	}

	public static Fragment newInstance(TabLayout tab_layout) {
		CallSendClothesFragment callSendClothesFragment = new CallSendClothesFragment();
		callSendClothesFragment.setmTabLayout(tab_layout);
		return callSendClothesFragment;
	}


	JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
		@Override
		public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
			// Page 1 means a refresh or new search, so the old orders are dropped before the new
			// ones are added.
			if (pageIndex == 1) {
				orderList.clear();
				mListView.clearAll();
				commonAdapter.notifyDataSetInvalidated();
			}
			updateUi(response.body().getData().getOrders());

		}

		@Override
		public synchronized void onFinish() {
			super.onFinish();
			// Runs after success or failure, so a failed load still lets the next typed text start
			// a new one.
			isSearch = false;
			refreshLayout.setRefreshing(false);
		}
	};

	private void updateUi(List<OrdersBean> orders) {
		// Advanced before loadMore so it is passed the number of the next page to fetch.
		pageIndex++;
		orderList.addAll(orders);
		// The title counts orders loaded so far, not a server total; after pages of 10 and 4
		// orders it reads (14).
		if(orderList.size() != 0){
			mTabLayout.getTabAt(1).setText("上门送件待确认("+orderList.size()+")");
		}else{
			mTabLayout.getTabAt(1).setText("上门送件待确认");
		}

		commonAdapter.notifyDataSetChanged();
		mListView.loadMore(pageIndex, orders.size());
		OkLogger.i("-->加载结束");
		isSearch = false;
		// Text typed during the load becomes the new filter and triggers one more page-1 load.
		if (search != null) {
			searchContext = search;
			search = null;
			onRefresh();
			OkLogger.i("-->在加载--》");
		}
	}

	@Override
	public void onLoadMoreList() {
			HttpParams params = new HttpParams();
			// Without cpo the request is not narrowed by any search text.
			if (searchContext != null && searchContext.length() > 0) {
				params.put("cpo", searchContext);
			}
			params.put("querySend", true);
			params.put("pageIndex", pageIndex);
			params.put("deliverType", 1);
			params.put("status", 10);
			// Tagged with the fragment so the search listener's cancelTag can drop it; every page
			// goes through the same jsonCallback.
			OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
					.tag(this)
					.params(params)
					.execute(jsonCallback);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);//反注册EventBus
		super.onDestroy();
	}


	private boolean isEventBusList;

	@Subscribe
	public void onEvent(UpDataListEvent upDataListEvent) {
		// Only type 0 marks the list stale; the reload waits for onResume.
		if (upDataListEvent.getType() == 0) {
			isEventBusList = true;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared first so only the first resume after an event reloads from page 1.
		if (isEventBusList) {
			isEventBusList = false;
			refreshLayout.setRefreshing(true);
			onRefresh();
		}
	}

	@Override
	public synchronized void onRefresh() {
		// Resetting the page makes onSuccess replace the list instead of appending to it.
		pageIndex = 1;
		onLoadMoreList();
		OkLogger.i("------>onRefresh");
	}
}
