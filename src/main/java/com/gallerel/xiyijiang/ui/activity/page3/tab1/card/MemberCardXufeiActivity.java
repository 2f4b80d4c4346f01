/*
 * Shows a member card's renewal details and prepares a renewal payment. initData reads
 * originalMid, userId and mCardId from the launching Intent and requests that card; on success the
 * card is stored in mCardBean and updataUi fills the labels from it. The submit button only opens
 * a notice dialog. recharge builds signed payment parameters and opens TabPayActivity with request
 * code 30. A RESULT_OK for that code posts UpDataListEvent(8) and closes the screen. mCardBean,
 * userId and originalMid are shared across these steps.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCCardBean;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 会员卡续费
 */
public class MemberCardXufeiActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only in the success callback of getMemberCardById, so updataUi and recharge rely on that
	 * request having completed.
	 */
	MCardBean mCardBean;

	/**
	 * Sent to the payment screen twice: inside httpParams as originalMid and as the merchantId
	 * extra.
	 */
	String originalMid;
	String userId;

	@Override
	public void initUI() {
		setToolBarTitle("会员卡续费");
		findViewById(R.id.xufeiSubmitBtn).setOnClickListener(this);
	}

	@Override
	public void initData() {
		originalMid = getIntent().getStringExtra("originalMid");
		userId = getIntent().getStringExtra("userId");
		String mCardId = getIntent().getStringExtra("mCardId");
		// Runs after userId is assigned, because the request reads that field when it builds its
		// parameters.
		getMemberCardById(mCardId);
	}

	/**
	 * Every view is filled inside one try block, so the first failure leaves the remaining views
	 * at their layout text.
	 */
	private void updataUi() {

		TextView fanweiText = findViewById(R.id.fanweiText);
		try {
			((TextView) findViewById(R.id.cardTypeText)).setText(mCardBean.getCardName());
			((TextView) findViewById(R.id.xufeiDetailsText)).setText(mCardBean.getRenewalInfo());
			((TextView) findViewById(R.id.rechargeMoneyText)).setText(AmountUtils.changeF2Y(mCardBean.getCardFee()));
			((TextView) findViewById(R.id.fristSentMoneyText)).setText("¥" + AmountUtils.changeF2Y(mCardBean.getOneGivingFee()));
			((TextView) findViewById(R.id.againSentMoneyText)).setText("¥" + AmountUtils.changeF2Y(mCardBean.getTotalCycleGivingFee()));
			//分次再赠金额
			StringBuilder stringBuilderZS = new StringBuilder("分次再赠金额");
			// Type 1 gives the half-month wording, type 2 the first-of-month wording, and every
			// other value, including 0, the quarter wording.
			if(mCardBean.getCycleGivingType() == 1){
				stringBuilderZS.append("（每半月赠送");
			}else if(mCardBean.getCycleGivingType() == 2){
				stringBuilderZS.append("（自然月首日赠送");
			}else{
				stringBuilderZS.append("（自然季首日赠送");
			}
			stringBuilderZS.append(AmountUtils.changeF2Y(mCardBean.getCycleGivingFee()));
			stringBuilderZS.append("元）");
			((TextView) findViewById(R.id.againSentMoneyTitle)).setText(stringBuilderZS.toString());

			final List<AvailableService> availableService = mCardBean.getAvailableService();
			// With a null or empty list, fanweiText keeps its layout text and gets no click
			// listener, so no detail dialog can open.
			if (availableService != null && availableService.size() > 0) {
				StringBuffer service = new StringBuffer();
				int size = availableService.size();
				for (int i = 0; i < size; i++) {
					AvailableService availableServiceBean = availableService.get(i);
					String name = availableServiceBean.getName();
					boolean isAll = availableServiceBean.isIsAll();
					service.append(name);
					if (isAll) {
						service.append("全部");
					} else {
						service.append("部分");
					}
					// The separator goes between entries but not after the last one: services A
					// (all) and B (partial) give "A全部、B部分".
					if (i != size - 1) {
						service.append("、");
					}
				}
				fanweiText.setText(service.toString());

				fanweiText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// mCardBean is read at click time, so the discount comes from whichever
						// card is loaded when the user taps.
						showServiceDetailDialog(mCardBean.getDiscount(), availableService);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_jiangxicard_xufei;
	}

	/**
	 * 展示服务明细dialog
	 */
	private void showServiceDetailDialog(double discount, List<AvailableService> beanList) {
		// ServiceDetailDialog takes a list, so the single discount and its service list are
		// wrapped in one DiscountBean inside a one-element list.
		List<DiscountBean> discountList = new ArrayList<>();
		DiscountBean discountBean = new DiscountBean();
		discountBean.setDiscount(discount);
		discountBean.setAvailableService(beanList);
		discountList.add(discountBean);
		ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(
				MemberCardXufeiActivity.this, R.style.myDialogTheme, discountList);
		serviceDetailDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.xufeiSubmitBtn:
				// The button starts no payment; both dialog buttons only dismiss the dialog.
				DialogUtils.showMessageDialog(this,R.mipmap.img_error,"温馨提示","匠心卡续费功能预计8月开放","","关闭",false, getResources().getColor(R.color.color333), new DialogUtils.MyDialogInterface() {
					@Override
					public void determine(Dialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void cancel(Dialog dialog) {
						dialog.dismiss();
					}
				});
				break;
		}
	}

	public void getMemberCardById(String _Id) {
		// tag(this) links the request to this activity so OkGo can cancel it by that tag.
		OkGo.<LzyResponse<MCCardBean>>get(Urls.URL_getMemberCardById)
				.tag(this)
				.params("userId", userId)
				.params("cardId", _Id)
				.execute(new DialogCallback<LzyResponse<MCCardBean>>(this) {
					@Override
					public void onSuccess(Response<LzyResponse<MCCardBean>> response) {
						// updataUi reads only mCardBean, so the field must be assigned before the
						// call.
						mCardBean = response.body().data.getCard();
						updataUi();
					}

					@Override
					public void onError(Response<LzyResponse<MCCardBean>> response) {
						// Failures are turned into an HttpErrorException, and its info text is
						// shown to the user.
						HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
						DialogUtils.showMessageDialog(MemberCardXufeiActivity.this, R.mipmap.img_error, "会员卡详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

	private void recharge(long lfee) {
		HttpParams httpParams = new HttpParams();
		// The signature is the MD5 of a fixed prefix, userId and the fee as decimal text joined
		// together; userId "u1" with lfee 1000 hashes prefix + "u11000".
		httpParams.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + lfee));
		httpParams.put("userId", userId);
		httpParams.put("cardId", mCardBean.get_id().get$oid());
		httpParams.put("fee", lfee);
		httpParams.put("rechargePath", "1");
		httpParams.put("cardType", mCardBean.getCardType());
		httpParams.put("originalMid", originalMid);
		httpParams.put("cardName", mCardBean.getCardName());

		Intent intent = new Intent(this, TabPayActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("merchantId", originalMid);
		intent.putExtra("httpParams", httpParams);
		// The value 3 is passed to the payment screen unchanged.
		intent.putExtra("isGZ", 3);

		// The cash and QR endpoints are both handed over, and TabPayActivity chooses between them.
		intent.putExtra("httpUrl", Urls.URL_newpay_cashPayRecharge);
		intent.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayRecharge);
		// Request code 30 must match the check in onActivityResult.
		startActivityForResult(intent, 30);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for this request refreshes listeners and closes the screen; a
		// cancelled payment leaves it open.
		if (requestCode == 30 && resultCode == RESULT_OK) {
			EventBus.getDefault().post(new UpDataListEvent(8));
			finish();
		}
	}
}
