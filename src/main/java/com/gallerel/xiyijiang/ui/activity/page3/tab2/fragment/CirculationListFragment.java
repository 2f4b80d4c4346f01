/*
 * A paged order list for one point status, taken from the fragment arguments, with per-row
 * selection and a single batch submit of the chosen orders. onRefresh sets pageIndex to 1 and
 * calls onLoadMoreList, whose response goes to updateUi, which appends rows, advances the page and
 * recomputes the selected-order and clothes totals. A search popup lists points from
 * GApp.pointDbHelper or the server; picking one sets pointId and reloads from page 1.
 * circulationBeanList, selectBeanList and selectAll are shared by the adapter, the select-all
 * toggle and the network callbacks, which keep each row's isIscheck flag in step with the
 * selection. pontOperate posts the selected ids and then reloads page 1.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dialog.hqbubble.LemonBubble;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.CirculationBean;
import com.gallerel.xiyijiang.bean.CirculationListBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.PointListBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.gallerel.xiyijiang.widget.OrderMoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 流转管理
 */

public class CirculationListFragment extends BaseFragment implements OrderMoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Backing list of the row adapter; initView replaces it with a new list before building the
	 * adapter, and later code only clears and appends to it so both keep the same instance.
	 */
	private List<CirculationBean> circulationBeanList = new ArrayList<>();
	/**
	 * Selected rows; these are the same objects held in circulationBeanList, and the totals labels
	 * are always recomputed by counting this list.
	 */
	private List<CirculationBean> selectBeanList = new ArrayList<>();
	private CommonAdapter commonAdapter;
	/**
	 * Next page to request. A value of 1 makes the next response replace the list, and updateUi
	 * adds one after each page arrives.
	 */
	private int pageIndex = 1;
	private boolean isEventBusList;
	private CirculationListBean data;
	private String search;
	private String searchContext;
	private boolean isSearch;
	private OrderEmptyLayout mListView;
	private SwipeRefreshLayout refreshLayout;
	private ClearEditText edit_search;
	private RelativeLayout ll_search;
	/**
	 * Replaced from the fragment arguments. The values "1", "6" and "5,7" pick the row label,
	 * whether selection is shown and the status sent by pontOperate.
	 */
	private String pointStatus = "1";
	/**
	 * Sent unchanged with every list request; choosing the first popup entry sets it back to an
	 * empty id.
	 */
	private String pointId = "";
	private boolean selectAll = false; //是否全选
	private TextView tv_sure;
	private TextView tv_statistics;
	private TextView tv_orders;
	private TextView tv_clothes;
	private ImageView checkboxall;
	private LinearLayout ll_checkbox_all;
	/**
	 * Source of the point popup. Focus, click and typing assign a fresh list here, so an open
	 * popup's adapter keeps whichever instance existed when showPopupWindow ran.
	 */
	private List<PointListBean> pointListBeans = new ArrayList<>();
	/**
	 * Null until the first showPopupWindow call, and a new instance is created on every call.
	 */
	private PopupWindow popupWindow;


	/**
	 * The argument stored here is read in onFragmentFirstVisible and is expected to be "1", "6" or
	 * "5,7".
	 */
	public static Fragment newInstance(String pointStatus) {
		CirculationListFragment f = new CirculationListFragment();
		Bundle b = new Bundle();
		b.putString("pointStatus", pointStatus);
		f.setArguments(b);
		return f;
	}

	@Override
	protected void onFragmentFirstVisible() {
		// Requires a fragment built by newInstance; if the "pointStatus" argument is missing, the
		// equals check below throws on null.
		super.onFragmentFirstVisible();
		//待门店收件 : 1 , 待门店送件: 5,7 , 已洗好: 6
		pointStatus = getArguments().getString("pointStatus");
		if (pointStatus.equals("1")) {
			ll_checkbox_all.setVisibility(View.VISIBLE);
			tv_sure.setText("流转到本店");
		} else if (pointStatus.equals("6")) {
			pointStatus = "6";
			ll_checkbox_all.setVisibility(View.VISIBLE);
			tv_sure.setText("送件到代收点");
		} else if (pointStatus.equals("5,7")) {
			pointStatus = "5,7";
			// For "5,7" the select-all bar is hidden and tv_sure keeps its layout text.
			ll_checkbox_all.setVisibility(View.GONE);
		}
		// Shows the spinner before the first page request; onFinish hides it again on success or
		// failure.
		refreshLayout.setRefreshing(true);
		onRefresh();
	}

	@Override
	public int onCreateResource() {
		return R.layout.order_common_circulation_empty_listview;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void initView(View view) {
		// Binds views, the search popup triggers, the selection controls and the row adapter, then
		// fills the point list from the local table or the server.
		checkboxall = view.findViewById(R.id.checkboxall);
		refreshLayout = view.findViewById(R.id.refreshLayout);
		ll_search = view.findViewById(R.id.ll_search);
		edit_search = view.findViewById(R.id.edit_search);
		mListView = view.findViewById(R.id.lv_order);
		tv_sure = view.findViewById(R.id.tv_sure);
		tv_orders = view.findViewById(R.id.tv_orders);
		tv_clothes = view.findViewById(R.id.tv_clothes);
		ll_checkbox_all = view.findViewById(R.id.ll_checkbox_all);
		// 查询框
		edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Points fetched from the server are kept while the local table is empty.
					if (GApp.pointDbHelper.getTableTotalNum() == 0) {
						showPopupWindow();
						return;
					}
					// Clearing here also empties the old list instance that an open popup's
					// adapter may still be showing, before a new list is fetched.
					pointListBeans.clear();
					// Otherwise reloads the point list from the local database on focus. A synthetic
					// first entry with an empty id and the label "全部代收点" is added only while the
					// box is empty.
					pointListBeans = GApp.pointDbHelper.getPointList(null);
					// A null result from the database leaves the popup unopened.
					if (pointListBeans == null) {
						return;
					}
					if (edit_search.length() == 0) {
						PointListBean pointListBean = new PointListBean();
						pointListBean.set_id("");
						pointListBean.setName("全部代收点");
						pointListBeans.add(0, pointListBean);
					}
					showPopupWindow();
				}
			}
		});
		edit_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Covers a tap on a box that already has focus, where the focus listener does not
				// fire again, so an empty box reopens the full list.
				if (!popupWindow.isShowing()) {
					if (edit_search.length() == 0) {
						pointListBeans.clear();
						pointListBeans = GApp.pointDbHelper.getPointList(null);
						if (pointListBeans == null) {
							return;
						}
						PointListBean pointListBean = new PointListBean();
						pointListBean.set_id("");
						pointListBean.setName("全部代收点");
						pointListBeans.add(0, pointListBean);
						showPopupWindow();
					}
				}
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every text change, including the setText done when a point is picked,
				// and refilters the popup by the typed text.
				pointListBeans.clear();
				pointListBeans = GApp.pointDbHelper.getPointList(s.toString());
				if (pointListBeans == null) {
					return;
				}
				if (s.length() == 0) {
					PointListBean pointListBean = new PointListBean();
					pointListBean.set_id("");
					pointListBean.setName("全部代收点");
					pointListBeans.add(0, pointListBean);
				}
				showPopupWindow();
			}
		});
		ll_checkbox_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Totals are only counted when selecting. Deselecting leaves both at 0, e.g. three
				// rows with 2, 1 and 4 clothes give "已选3个订单" and "衣物7件" when selected and zeros
				// when cleared.
				int ordes = 0;
				int cloths = 0;
				if (selectAll) {
					selectAll = false;
					selectBeanList.clear();
					for (CirculationBean circulationBean : circulationBeanList) {
						circulationBean.setIscheck(false);
					}
					checkboxall.setImageResource(R.mipmap.xuan_nomal);
				} else {
					selectAll = true;
					checkboxall.setImageResource(R.mipmap.xuan);
					// The selection is rebuilt from scratch, so rows picked one by one earlier are
					// not added twice.
					selectBeanList.clear();
					for (CirculationBean circulationBean : circulationBeanList) {
						circulationBean.setIscheck(true);
						ordes++;
						cloths = cloths + circulationBean.getClothes().size();
					}
					selectBeanList.addAll(circulationBeanList);
				}
				tv_orders.setText("已选" + ordes + "个订单");
				tv_clothes.setText("衣物" + cloths + "件");
				commonAdapter.notifyDataSetChanged();
			}
		});
		tv_statistics = view.findViewById(R.id.tv_statistics);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing while no order is selected.
				if (selectBeanList.size() > 0) {
					pontOperate();
				}
			}
		});
		tv_statistics.setVisibility(View.VISIBLE);
		// Must be created before the adapter, because the adapter keeps this instance and later
		// code only mutates it.
		circulationBeanList = new ArrayList<>();
		commonAdapter = new CommonAdapter<CirculationBean>(getActivity(), circulationBeanList, R.layout.item_list_circulation) {
			@Override
			public void convertPosition(ViewHolder helper, final CirculationBean item, final int position) {
				// The check icon comes from the row's isIscheck flag, which the row toggle and
				// select-all keep in step with selectBeanList.
				if (circulationBeanList.get(position).isIscheck()) {
					helper.setImageResource(R.id.image, R.mipmap.xuan);

				} else {
					helper.setImageResource(R.id.image, R.mipmap.xuan_nomal);
				}
				// Only statuses "1" and "6" show a selectable check icon; any other status, such
				// as "5,7", hides it.
				if (pointStatus.equals("1")) {
					helper.setVisibility(R.id.image, View.VISIBLE);
					helper.setText(R.id.tv_status, "待门店收件");
				} else if (pointStatus.equals("6")) {
					helper.setVisibility(R.id.image, View.VISIBLE);
					helper.setText(R.id.tv_status, "已洗好");
				} else {
					helper.setVisibility(R.id.image, View.GONE);
					helper.setText(R.id.tv_status, "待门店送件");
				}

				helper.setOnClickListener(R.id.image, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int ordes = 0;
						int cloths = 0;
						// Unchecking removes every selected entry whose _id equals this item's.
						// Checking appends the item, and the totals are then recounted over the
						// whole selection.
						if (item.isIscheck()) {
							circulationBeanList.get(position).setIscheck(false);
							for (int i = 0; i < selectBeanList.size(); i++) {
								if (item.get_id().equals(selectBeanList.get(i).get_id())) {
									selectBeanList.remove(selectBeanList.get(i));
								}
							}
						} else {
							circulationBeanList.get(position).setIscheck(true);
							selectBeanList.add(item);
						}

						for (CirculationBean circulationBean : selectBeanList) {
							ordes++;
							cloths = cloths + circulationBean.getClothes().size();
						}
						tv_orders.setText("已选" + ordes + "个订单");
						tv_clothes.setText("衣物" + cloths + "件");
						notifyDataSetChanged();
					}
				});
				// Opens the order detail with request code 26; onActivityResult reloads page 1
				// when it returns RESULT_OK.
				helper.setOnClickListener(R.id.item, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
						intent.putExtra("showShopValue", true);
						intent.putExtra("orderId", circulationBeanList.get(position).get_id());
						startActivityForResult(intent, 26);
					}
				});
				helper.setText(R.id.tv_number, "" + item.getUniqueCode());
				helper.setText(R.id.tv_clothes_number, item.getClothes().size() + "件");
				helper.setText(R.id.tv_phone, "" + item.getPhone());
				helper.setText(R.id.tv_orderNo, "" + item.getOrderNo());
				helper.setText(R.id.tv_time, "" + item.getCreateTime());
				helper.setText(R.id.tv_wd, "" + item.getPointName());
				helper.setText(R.id.tv_location, "" + item.getCurrentPlace());

				LinearLayout ll_guapai = (LinearLayout) helper.getView(R.id.ll_guapai);
				LinearLayout ll_tiepai = (LinearLayout) helper.getView(R.id.ll_tiepai);
				LinearLayout ll_baipai = (LinearLayout) helper.getView(R.id.ll_baipai);
				LinearLayout ll_guadian = (LinearLayout) helper.getView(R.id.ll_guadian);

				LinearLayout ll_guapai_contain = (LinearLayout) helper.getView(R.id.ll_guapai_contain);
				LinearLayout ll_tiepai_contain = (LinearLayout) helper.getView(R.id.ll_tiepai_contain);
				LinearLayout ll_baipai_contain = (LinearLayout) helper.getView(R.id.ll_baipai_contain);
				LinearLayout ll_guadian_contain = (LinearLayout) helper.getView(R.id.ll_guadian_contain);

				// Each bind starts with the four code rows emptied and their containers hidden, so
				// only this item's codes are shown.
				ll_guapai.removeAllViews();
				ll_tiepai.removeAllViews();
				ll_baipai.removeAllViews();
				ll_guadian.removeAllViews();

				ll_guapai_contain.setVisibility(View.GONE);
				ll_tiepai_contain.setVisibility(View.GONE);
				ll_baipai_contain.setVisibility(View.GONE);
				ll_guadian_contain.setVisibility(View.GONE);

				// An item status of 16 leaves all four groups hidden.
				if (item.getStatus() != 16) {
					boolean guapai = false;
					boolean baipai = false;
					boolean tiepai = false;
					boolean guadian = false;
					for (CirculationBean.ClothesBean clothesBean : item.getClothes()) {
						// Caps use child counts, and setHangerCode puts a separator before every
						// code after the first, so n codes take 2n-1 children. A count of 7 means
						// 4 codes, 5 means 3 and 3 means 2. On the next clothes item, a single
						// "..." is appended and the flag stops further codes in that row.
						if (ll_guapai.getChildCount() == 7) {
							TextView textOmit = new TextView(getContext());
							textOmit.setText("...");
							ll_guapai.addView(textOmit);
							guapai = true;
						}
						if (ll_tiepai.getChildCount() == 7) {
							TextView textOmit = new TextView(getContext());
							textOmit.setText("...");
							ll_tiepai.addView(textOmit);
							tiepai = true;
						}
						if (ll_guadian.getChildCount() == 3) {
							TextView textOmit = new TextView(getContext());
							textOmit.setText("...");
							ll_guadian.addView(textOmit);
							guadian = true;
						}
						if (ll_baipai.getChildCount() == 5) {
							TextView textOmit = new TextView(getContext());
							textOmit.setText("...");
							ll_baipai.addView(textOmit);
							baipai = true;
						}
						// Clothes without a hanger code, or with status 13 or 16, add nothing.
						if (clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16) {
							String hangerCode = clothesBean.getHangerCode();
							int hangerType = clothesBean.getHangerType();
							// Types 4, 1, 3 and 2 go to ll_guapai, ll_tiepai, ll_baipai and
							// ll_guadian in that order; other types are ignored.
							switch (hangerType) {
								case 4:
									if (guapai) {
										break;
									}
									View view = createView();
									TextView textView = createTextView(hangerCode);
									if (ll_guapai_contain.getVisibility() == View.GONE) {
										ll_guapai_contain.setVisibility(View.VISIBLE);
									}
									setHangerCode(ll_guapai, view, textView);
									break;
								case 1:
									if (tiepai) {
										break;
									}
									View view1 = createView();
									TextView textView1 = createTextView(hangerCode);
									if (ll_tiepai_contain.getVisibility() == View.GONE) {
										ll_tiepai_contain.setVisibility(View.VISIBLE);
									}
									setHangerCode(ll_tiepai, view1, textView1);
									break;
								case 3:
									if (baipai) {
										break;
									}
									View view2 = createView();
									// Splits the code after its first getCode.length() characters.
									// With getCode "AB12" and 3 clothes, "AB1231" (2 extra
									// characters) becomes "AB12  3-1". With 10 clothes, "AB12103"
									// (3 extra) uses startIndex 6 and becomes "AB12  10-3".
									StringBuilder stringBuilder = new StringBuilder();
									String getCode = item.getGetCode();
									String size = item.getClothes().size() + "";
									int startIndex = getCode.length() + size.length();
									int reservedLength = hangerCode.length() - getCode.length();
									if (reservedLength == 2) {
										stringBuilder.append(hangerCode.substring(0, getCode.length()));
										stringBuilder.append("  ");
										stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
										stringBuilder.append("-");
										stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
									} else if (reservedLength > 2) {
										stringBuilder.append(hangerCode.substring(0, getCode.length()));
										stringBuilder.append("  ");
										stringBuilder.append(hangerCode.substring(getCode.length(), startIndex));
										stringBuilder.append("-");
										stringBuilder.append(hangerCode.substring(startIndex));
									}
									SpannableString spannableString = new SpannableString(stringBuilder.toString());
									// Text after the getCode prefix is drawn at 0.83 of the normal
									// size.
									spannableString.setSpan(new RelativeSizeSpan(0.83f), getCode.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									// The plain code is replaced at once by the formatted span.
									TextView textView2 = createTextView(hangerCode);
									textView2.setText(spannableString);
									if (ll_baipai_contain.getVisibility() == View.GONE) {
										ll_baipai_contain.setVisibility(View.VISIBLE);
									}
									setHangerCode(ll_baipai, view2, textView2);
									break;
								case 2:
									if (guadian) {
										break;
									}
									View view3 = createView();
									// Shows the region, two spaces, then the code.
									String codeWithRegion = clothesBean.getRegion() + "  " + hangerCode;
									TextView textView3 = createTextView(codeWithRegion);
									if (ll_guadian_contain.getVisibility() == View.GONE) {
										ll_guadian_contain.setVisibility(View.VISIBLE);
									}
									setHangerCode(ll_guadian, view3, textView3);
									break;
							}
						}
					}
				} else {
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the last row return early; rows themselves react to clicks
				// through the adapter's item listener.
				if (position > circulationBeanList.size() - 1) {
					return;
				}
			}
		});
		refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
		refreshLayout.setOnRefreshListener(this);
		mListView.setOnMoreListViewListener(this, refreshLayout);
		// Uses the local point table when it has rows, otherwise asks the server.
		if (GApp.pointDbHelper.getTableTotalNum() > 0) {
			merchantPointList(GApp.pointDbHelper.getPointList(null));
		} else {
			MerchantPointListUsingGET();
		}
	}

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only a RESULT_OK from the detail screen opened with code 26 reloads the list.
		 if (requestCode==26 && resultCode==Activity.RESULT_OK){
		 	//刷新
			 onRefresh();
		 }
	 }

	/**
	 * Adds a separator only before the second and later codes, so a row holding n codes has 2n-1
	 * children, which the caps in the adapter rely on.
	 */
	private void setHangerCode(LinearLayout ll, View view, TextView textView) {
		if (ll.getChildCount() >= 1) {
			ll.addView(view);
		}
		ll.addView(textView);
	}

	/**
	 * Builds a centered code label with 8dp side margins and 17sp text.
	 */
	private TextView createTextView(String text) {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DisplayUtils.dip2px(getContext(), 8), 0, DisplayUtils.dip2px(getContext(), 8), 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(layoutParams);
		textView.setTextColor(getResources().getColor(R.color.color_title));
		textView.setTextSize(17);
		textView.setText(text);
		return textView;
	}

	/**
	 * Builds a 1dp-wide separator that fills the row height.
	 */
	private View createView() {
		View view = new View(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(getResources().getColor(R.color.view_bg));
		return view;
	}

	@SuppressLint({"SetTextI18n", "StringFormatMatches"})
	private void updateUi(List<CirculationBean> ordersBeen, int total) {
		// Advanced before loadMore, so loadMore gets the next page number: after page 1 arrives it
		// receives 2.
		this.pageIndex++;
		// While select-all is on, every newly loaded page is checked and added to the selection.
		if (selectAll) {
			checkboxall.setImageResource(R.mipmap.xuan);
			for (CirculationBean circulationBean : ordersBeen) {
				circulationBean.setIscheck(true);
			}
			selectBeanList.addAll(ordersBeen);
		}
		circulationBeanList.addAll(ordersBeen);
		int ordes = 0;
		int cloths = 0;
		for (CirculationBean circulationBean : selectBeanList) {
			ordes++;
			cloths = cloths + circulationBean.getClothes().size();
		}
		tv_orders.setText("已选" + ordes + "个订单");
		tv_clothes.setText("衣物" + cloths + "件");
		commonAdapter.notifyDataSetChanged();
		int size = ordersBeen.size();
		mListView.loadMore(pageIndex, size);
		OkLogger.i("-->加载结束:orderList-size:" + this.circulationBeanList.size() + ",size=" + size + ",pageIndex=" + pageIndex);
		// The statistic shows the server total, not the number of rows loaded so far.
		if (pointStatus.equals("1")) {
			tv_statistics.setText("共" + total + "个待收件订单");
		} else if (pointStatus.equals("6")) {
			tv_statistics.setText("共" + total + "个已洗好订单");
		} else if (pointStatus.equals("5,7")) {
			tv_statistics.setText("共" + total + "个待送件订单");
		}

		this.isSearch = false;
		// A pending search is moved to searchContext and starts another page-1 load.
		if (search != null) {
			searchContext = search;
			search = null;
			onRefresh();
			OkLogger.i("-->在加载--》");
		}
	}

	/**
	 * 流转单个任务列表
	 */
	@Override
	public void onLoadMoreList() {
		// Sends the current page, status and point filter, with a constant pathFlag of 5.
		HttpParams httpParams = new HttpParams();
		httpParams.put("pageIndex", this.pageIndex);
		httpParams.put("pointStatus", pointStatus);
		httpParams.put("pointId", pointId);
		httpParams.put("pathFlag", 5);
		OkGo.<LzyResponse<CirculationListBean>>post("https://gateway.example/svc-order/acc/soa/order/app/pont/list").tag(this).params(httpParams).execute(new JsonCallback<LzyResponse<CirculationListBean>>() {
			@Override
			public void onSuccess(Response<LzyResponse<CirculationListBean>> response) {
				// The first page replaces the list and drops the selection and a select-all state,
				// so a refresh never appends to stale rows.
				if (pageIndex == 1) {
					circulationBeanList.clear();
					mListView.clearAll();
					commonAdapter.notifyDataSetInvalidated();
					selectBeanList.clear();
					if (selectAll) {
						selectAll = false;
						checkboxall.setImageResource(R.mipmap.xuan_nomal);
					}
				}
				// The response body is kept in the data field; its list and total drive updateUi.
				data = response.body().getData();
				updateUi(data.getList(), data.getTotal());
			}
			@Override
			public synchronized void onFinish() {
				super.onFinish();
				refreshLayout.setRefreshing(false);
				refreshLayout.setEnabled(true);
			}
		});
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Subscribe
	public void onEvent(UpDataListEvent upDataListEvent) {
		// Only events of type 0 set the flag.
		if (upDataListEvent.getType() == 0) {
			isEventBusList = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public synchronized void onRefresh() {
		this.pageIndex = 1;
		//加载数据
		this.onLoadMoreList();
	}

	private void showPopupWindow() {
		// Dismissing the old popup runs its listener, which restores the window alpha to 1 before
		// the new popup dims it again.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_liuzhuan, null);
		RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		// The adapter holds the list instance current at this moment.
		RecyclerAdapter adapter = new RecyclerAdapter(getActivity(), pointListBeans);
		recyclerView.setAdapter(adapter);
		popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
		// The window stays dimmed to 0.7 alpha until this popup is dismissed.
		attributes.alpha = .7f;
		getActivity().getWindow().setAttributes(attributes);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
				attributes.alpha = 1f;
				getActivity().getWindow().setAttributes(attributes);
			}
		});
		popupWindow.showAsDropDown(ll_search, 0, 0, Gravity.BOTTOM);
	}

	/**
	 * Lists point names; tapping one applies it as the point filter and reloads from page 1.
	 */
	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private List<PointListBean> mDatas;

		public RecyclerAdapter(Context context, List<PointListBean> datas) {
			mContext = context;
			mDatas = datas;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(mContext).
					inflate(R.layout.item_liuzhuan, parent, false);
			return new NormalHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			NormalHolder normalHolder = (NormalHolder) holder;
			normalHolder.mTV.setText(mDatas.get(position).getName());
			normalHolder.mTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// mDatas is read before setText. setText triggers afterTextChanged, which
					// clears pointListBeans and, when that is still this adapter's list, empties
					// mDatas too; it also opens a new filtered popup.
					pointId = mDatas.get(position).get_id();
					edit_search.setText(mDatas.get(position).getName());
					edit_search.setSelection(edit_search.length());

					pageIndex = 1;
					// Selection and labels are reset here because selectAll is already false when
					// the page-1 response arrives, so the callback would not reset the icon.
					selectAll = false;
					selectBeanList.clear();
					tv_orders.setText("已选0个订单");
					tv_clothes.setText("衣物0件");
					checkboxall.setImageResource(R.mipmap.xuan_nomal);

					onLoadMoreList();
					// popupWindow now refers to the popup opened by setText, so this dismisses
					// that one and no list stays open.
					popupWindow.dismiss();
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		public class NormalHolder extends RecyclerView.ViewHolder {
			public TextView mTV;

			public NormalHolder(View itemView) {
				super(itemView);
				mTV = (TextView) itemView.findViewById(R.id.tv_name);
			}
		}
	}

	//代收点列表
	private void MerchantPointListUsingGET() {
		((GetRequest) (((GetRequest) OkGo.get("https://gateway.example/svc-merchant/acc/soa/admin/merchantPoint/MerchantPointList").tag(this)).params("pageIndex", 1)).params("pageSize", 1000)).cacheKey("https://gateway.example/svc-merchant/acc/soa/admin/merchantPoint/MerchantPointList").cacheMode(CacheMode.IF_NONE_CACHE_REQUEST).execute(new DialogCallback<LzyResponse2<PointListBean>>(getActivity()) {
			// With IF_NONE_CACHE_REQUEST a cached response is used when one exists, otherwise the
			// server is asked. Both paths feed merchantPointList with one page of up to 1000
			// points.
			@Override
			public void onSuccess(Response<LzyResponse2<PointListBean>> response) {
				merchantPointList(response.body().getData());
			}

			@Override
			public void onCacheSuccess(Response<LzyResponse2<PointListBean>> response) {
				super.onCacheSuccess(response);
				merchantPointList(response.body().getData());
			}

			@Override
			public void onError(Response<LzyResponse2<PointListBean>> response) {
				// A 503 shows a toast and sets the failure label at once. Other errors show a
				// dialog, and the label is set only when its confirm button is used.
				HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
				if (httpErrorException.getCode() == 503) {
					ToastUtils.showLong("网络连接不稳定，请重试。");
					tv_statistics.setText("查询失败,请刷新");
				} else {
					DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
						@Override
						public void determine(Dialog dialog) {
							dialog.dismiss();
							tv_statistics.setText("查询失败,请刷新");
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
	 * Null data only stops the spinner. Otherwise named points are appended to pointListBeans and
	 * the "全部代收点" entry with an empty id is put first.
	 */
	private void merchantPointList(List<PointListBean> pointListBeanData) {
		if (pointListBeanData == null) {
			refreshLayout.setRefreshing(false);
			return;
		}
		for (int i = 0; i < pointListBeanData.size(); i++) {
			if (pointListBeanData.get(i).getName() != null) {
				pointListBeans.add(pointListBeanData.get(i));
			}
		}
		PointListBean pointListBean = new PointListBean();
		pointListBean.set_id("");
		pointListBean.setName("全部代收点");
		pointListBeans.add(0, pointListBean);
	}

	//批量操作已到点
	private void pontOperate() {
		// Collects the ids of all selected rows, in selection order.
		List orderIds = new ArrayList<>();
		for (int i = 0; i < selectBeanList.size(); i++) {
			orderIds.add(selectBeanList.get(i).get_id());
		}
		Map<String, Object> params = new HashMap<>();
		params.put("orderIds", orderIds);
		// The worker id is read from SPUtils under "employeeId", with an empty string as the
		// default.
		params.put("workerId", (String) SPUtils.get(getActivity(), "employeeId", ""));
		// Status 7 is sent for pointStatus "6", and status 2 for any other value.
		if (pointStatus.equals("6")) {
			params.put("status", 7);
		} else {
			params.put("status", 2);
		}
		JSONObject jsonObject = new JSONObject(params);
		OkGo.<LzyResponse<String>>post("https://gateway.example/svc-order/acc/soa/order/point/operate").tag(this).upJson(jsonObject).execute(new JsonCallback<LzyResponse<String>>() {
			@Override
			public void onSuccess(Response<LzyResponse<String>> response) {
				// The success message depends only on whether pointStatus is "1".
				if (pointStatus.equals("1")) {
					LemonBubble.showRightAutoHide(getActivity(), "已流转到本店");
				} else {
					LemonBubble.showRightAutoHide(getActivity(), "请送件至代收点");
				}
				// The reload is asynchronous, so the selection and labels below are reset before
				// the new page arrives.
				pageIndex = 1;
				onLoadMoreList();
				//是否全部
				selectAll = false;
				//选中集合
				checkboxall.setImageResource(R.mipmap.xuan_nomal);
				selectBeanList.clear();
				tv_orders.setText("已选0个订单");
				tv_clothes.setText("衣物0件");
			}

			@Override
			public void onError(Response<LzyResponse<String>> response) {
				// Same handling as the point-list error: a 503 gives a toast and the failure
				// label, other codes give a dialog.
				HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
				if (httpErrorException.getCode() == 503) {
					ToastUtils.showLong("网络连接不稳定，请重试。");
					tv_statistics.setText("查询失败,请刷新");
				} else {
					DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
						@Override
						public void determine(Dialog dialog) {
							dialog.dismiss();
							tv_statistics.setText("查询失败,请刷新");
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
}
