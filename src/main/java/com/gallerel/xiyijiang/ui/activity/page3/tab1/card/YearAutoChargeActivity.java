/*
 * Lets staff charge an entered amount against a year card passed in the Intent. initData reads
 * originalMid, userId and the serialized YearMCCardBean under "MCardBean", fills the labels, and
 * then attaches the submit listener. It writes to views that initUI looks up, so initUI must run
 * first. Submitting calls subHint, which checks the amount and opens AutoChargeDialog; confirming
 * that dialog converts the amount with changeY2F and calls svipPay. svipPay posts a JSON body and,
 * on success, sets RESULT_OK and finishes once the success bubble hides.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.YearMCCardBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.dialog.AutoChargeDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 年卡自动扣款
 */
public class YearAutoChargeActivity extends BaseActivity {

	/**
	 * These views are assigned in initUI and stay null until it runs.
	 */
	private TextView tv_cardName;
	private TextView tv_rprice;
	private TextView tv_gprice;
	private TextView zengsongTitle;
	private TextView tv_zkl;
	private TextView tv_qtqy;
	private EditText edit_kprice;
	private EditText edit_desc;
	private Button btn_chage_submit;

	/**
	 * Read in initData and then used by subHint and svipPay with no null check.
	 */
	private YearMCCardBean mCardBean;
	private String originalMid;
	private String userId;

	@Override
	public int getLayoutId() {
		return R.layout.activity_year_auto_charge;
	}

	@Override
	public void initUI() {
		setToolBarTitle("会员卡扣款");
		tv_cardName = (TextView) findViewById(R.id.tv_cardName);
		tv_rprice = (TextView) findViewById(R.id.tv_rprice);
		tv_gprice = (TextView) findViewById(R.id.tv_gprice);
		zengsongTitle = (TextView) findViewById(R.id.zengsongTitle);
		tv_zkl = (TextView) findViewById(R.id.tv_zkl);
		tv_qtqy = (TextView) findViewById(R.id.tv_qtqy);
		edit_kprice = (EditText) findViewById(R.id.edit_kprice);
		edit_desc = (EditText) findViewById(R.id.edit_desc);
		btn_chage_submit = (Button) findViewById(R.id.btn_chage_submit);
	}

	@Override
	public void initData() {
		originalMid = getIntent().getStringExtra("originalMid");
		userId = getIntent().getStringExtra("userId");
		mCardBean = (YearMCCardBean) getIntent().getSerializableExtra("MCardBean");
		tv_cardName.setText(mCardBean.getCardName());
		// The first failure skips the rest of this block. A zero discount skips the division
		// below, so tv_zkl and tv_qtqy are still set. The submit listener is attached
		// after the block, so it is still set.
		try {
			tv_rprice.setText(AmountUtils.changeF2Y(mCardBean.getNowFee()) + "元");
			// A cycleGiveType of 0 selects the quarterly-unfreeze wording, and any other value
			// selects the monthly wording.
			if (mCardBean.getCycleGiveType() == 0) {
				zengsongTitle.setText(AmountUtils.changeF2Y(mCardBean.getFreeze_consume_gold()) + "元 (分季解冻当期有效)");
			} else {
				zengsongTitle.setText(AmountUtils.changeF2Y(mCardBean.getFreeze_consume_gold()) + "元 (分月解冻当期有效)");
			}

			BigDecimal nowFeeValue = new BigDecimal(mCardBean.getNowFee());
			BigDecimal discountValue = new BigDecimal(mCardBean.getDiscount());
			//除数为0时抛异常
			if (discountValue.signum() != 0) {
				BigDecimal quotient = nowFeeValue.divide(discountValue, 2, BigDecimal.ROUND_HALF_UP);
				quotient.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			// Dividing by 10.0 gives a discount of 85 as 8.5 and shows "8.5折"; 100 gives 10.0, and
			// any negative value also falls outside [0, 10), so both show "无折扣".
			double discount = (mCardBean.getDiscount() / 10.0);
			if (discount >= 0 && discount < 10) {
				tv_zkl.setText(discount + "折");
			} else {
				tv_zkl.setText("无折扣");
			}

			List<YearMCCardBean.VipCardCoupon> vipCardCoupon = mCardBean.getVipCardCoupon();
			if (vipCardCoupon != null && vipCardCoupon.size() > 0) {
				tv_qtqy.setText(getCardCoupon(vipCardCoupon));
			} else {
				tv_qtqy.setText("无");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		btn_chage_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				subHint();
			}
		});
	}

	/**
	 * This overload uses a line break between coupon entries.
	 */
	private StringBuffer getCardCoupon(List<YearMCCardBean.VipCardCoupon> vipCardCoupon) {
		return getCardCoupon(vipCardCoupon, true);
	}

	/**
	 * Counts how often each coupon name occurs, keeping first-seen order, and writes "name x
	 * count" entries, removing the final separator. Names [A, B, A] give "Ax2\nBx1".
	 */
	private StringBuffer getCardCoupon(List<YearMCCardBean.VipCardCoupon> vipCardCoupon, boolean isLineFeed) {
		StringBuffer strCardCoupon = new StringBuffer();
		if (vipCardCoupon == null || vipCardCoupon.size() == 0) {
			strCardCoupon.append("无");
			return strCardCoupon;
		}
		if (vipCardCoupon != null && vipCardCoupon.size() > 0) {
			//判断是否重复
			LinkedHashSet<String> list = new LinkedHashSet<>();
			LinkedHashSet<String> mList = new LinkedHashSet<>();
			for (int i = 0; i < vipCardCoupon.size(); i++) {
				list.add(vipCardCoupon.get(i).getName());//相当于去重，把不重复的添加进去
				mList.add(vipCardCoupon.get(i).getName());//相当于去重，把不重复的添加进去
			}
			Iterator<String> iterator = list.iterator();
			Iterator<String> mListIterator = mList.iterator();
			int[] num;
			num = new int[list.size()];
			int i = 0;
			while (iterator.hasNext()) {
				num[i] = 0;
				String name = iterator.next();
				//统计该名称在vipCardCoupon中出现的次数
				for (int k = 0; k < vipCardCoupon.size(); k++) {
					if (name.equals(vipCardCoupon.get(k).getName())) {
						num[i]++;
					}
				}
				i++;
			}
			i = 0;
			while (mListIterator.hasNext()) {
				if (isLineFeed) {
					strCardCoupon.append(mListIterator.next() + "x" + num[i] + "\n");
				} else {
					strCardCoupon.append(mListIterator.next() + "x" + num[i] + "、");
				}
				i++;
			}
		}
		if (strCardCoupon.length() == 0) {
			strCardCoupon.append("无");
			return strCardCoupon;
		} else if (isLineFeed == false) {
			// Each entry ends with one separator character ("\n" or "、"), so dropping the last
			// character removes only the trailing separator.
			strCardCoupon = new StringBuffer(strCardCoupon.subSequence(0, strCardCoupon.length() - 1));
		} else {
			strCardCoupon = new StringBuffer(strCardCoupon.subSequence(0, strCardCoupon.length() - 1));
		}
		return strCardCoupon;
	}

	private void subHint() {
		final String fee = edit_kprice.getText().toString();
		// Only empty input is rejected here; any other text goes on to the dialog unchecked.
		if (fee == null || fee.length() == 0) {
			Toast.makeText(YearAutoChargeActivity.this, "请输入有效金额", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			AutoChargeDialog autoChargeDialog = new AutoChargeDialog(this, R.style.myDialogTheme);
			autoChargeDialog.setOnSubmitClickListener(new AutoChargeDialog.OnSubmitClickListener() {
				@Override
				public void onClick() {
					// fee is the text captured when the dialog opened, so later edits to the field
					// are not charged.
					svipPay(AmountUtils.changeY2F(fee));
				}
			});
			autoChargeDialog.show();
			autoChargeDialog.setmUserPrcie(AmountUtils.changeF2Y(mCardBean.getNowFee()));
			autoChargeDialog.setmUserFee(fee);
		} catch (Exception e) {

		}
	}

	private void svipPay(String fee) {
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		// merchantId and employeeId come from SPUtils with "" as the default, so an unset value is
		// sent as an empty string.
		params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
		params.put("cardId", mCardBean.getSvipCardId());
		params.put("fee", fee);
		params.put("remark", edit_desc.getText().toString());
		params.put("employeeId", (String) SPUtils.get(this, "employeeId", ""));
		// The map is sent as the JSON request body, so every value, including fee, is sent as a
		// string.
		JSONObject jsonObject = new JSONObject(params);
		OkGo.<LzyResponse<Void>>post("https://gw.merchant-gateway.example/merchant/account/soa/PMCard/mina/svip/pay")
				.tag(this)
				.upJson(jsonObject)
				.execute(new DialogCallback<LzyResponse<Void>>(this) {
					@Override
					public void onSuccess(Response<LzyResponse<Void>> response) {
						// Finishing waits until the bubble hides so the success message stays
						// visible, and RESULT_OK tells the caller the charge went through.
						LemonBubble.showRightAutoHide(YearAutoChargeActivity.this, "扣款成功", new LemonBubbleLifeCycleDelegate.Adapter() {
							@Override
							public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
								super.alreadyHide(bubbleView, bubbleInfo);
								setResult(RESULT_OK);
								finish();
							}
						});
					}

					@Override
					public void onError(Response<LzyResponse<Void>> response) {
						// The error response is turned into an HttpErrorException, and its info
						// text is shown in a dialog; the screen stays open so the user can try
						// again.
						HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
						DialogUtils.showMessageDialog(YearAutoChargeActivity.this, R.mipmap.img_error, "扣款失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
}
