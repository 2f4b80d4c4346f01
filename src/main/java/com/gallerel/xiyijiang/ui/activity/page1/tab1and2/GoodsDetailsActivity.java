/*
 * Displays one laundry order's first garment and lets a worker mark it done. initData reads the
 * order, status and washing mark from the launching intent and writes into the views that initUI
 * looks up, so initUI must run first. It then fills a strip with the garment's flaw images, and
 * each image opens a shared dialog at its own index. The "完成" menu item posts the washing mark,
 * worker id, status and an optional description. On success the screen closes after a confirmation
 * bubble; on failure it shows the server's message.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab1and2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoodsDetailsActivity extends BaseActivity {

	private TextView mGoodsOrderId;
	private TextView mGoodsName;
	private TextView TvPhone;
	private EditText mEditSendDes;// 发送成功做描述
	private LinearLayout iLImgScorll;
	private DialogNameView dialogView;
	private OrdersBean ordersBean;
	/**
	 * Taken from the "status" extra, defaulting to 0 when absent, and sent unchanged as the
	 * "status" parameter.
	 */
	private int stauts;
	/**
	 * Washing mark from the intent, posted as "washingMark" when the menu item is tapped.
	 */
	private String washingMark;

	@Override
	public void initUI() {
		mGoodsOrderId = (TextView) findViewById(R.id.tv_goods_orderId);
		mGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		TvPhone = (TextView) findViewById(R.id.tv_phone);
		mEditSendDes = (EditText) findViewById(R.id.edit_send_des);
		iLImgScorll = (LinearLayout) findViewById(R.id.ll_imgscroll);
	}

	@Override
	public void initData() {
		setToolBarTitle("衣物详情");
		// The order is not null-checked, and its clothes list needs at least one entry because
		// element 0 is read below.
		ordersBean = (OrdersBean) getIntent().getSerializableExtra("ordersBean");
		stauts = getIntent().getIntExtra("status", 0);
		washingMark = getIntent().getStringExtra("washingMark");
		// Built once and reused by every image's click listener.
		dialogView = new DialogNameView(this);
		mGoodsName.setText("衣服类型:"+ordersBean.getClothes().get(0).getName());
		mGoodsOrderId.setText("订单编码:" + ordersBean.getOrderNo());
		TvPhone.setText("用户手机:"+ordersBean.getPhone());

		// Only the first garment is shown; it is final so the click listeners can capture it.
		final ClothesBean item = ordersBean.getClothes().get(0);
		// Clears the strip so that running this again does not duplicate images.
		iLImgScorll.removeAllViews();
		final List<FlawImgBwan> imgListName = item.getNameAllImg();
		for (int i = 0; i < imgListName.size(); i++) {
			View itemView = View.inflate(this, R.layout.item_img_scorll, null);
			ImageView imgView = (ImageView) itemView
					.findViewById(R.id.img_pit);
			TextView imgPitText = (TextView) itemView
					.findViewById(R.id.img_pit_text);
			imgPitText.setText(imgListName.get(i).getName());

			// A null image name shows the error icon without starting a request.
			if (imgListName.get(i).getImg() == null) {
				imgView.setImageResource(R.mipmap.ic_load_error);
			} else {
				// Loads base URL plus image name at 150dp square. RGB_565 uses 2 bytes per pixel
				// instead of 4, and the tag equal to the URL lets the request be paused or
				// cancelled by it.
				Picasso.with(this)
						.load("https://images.laundry.example/" + imgListName.get(i).getImg())
						.resize(DisplayUtils.dip2px(this, 150), DisplayUtils.dip2px(this, 150))
						.placeholder(R.mipmap.ic_loading)
						.error(R.mipmap.ic_load_error)
						.config(Bitmap.Config.RGB_565)
						.tag("https://images.laundry.example/" + imgListName.get(i).getImg())
						.into(imgView);

			}
			iLImgScorll.addView(itemView);
			// Copies the loop index for the anonymous listener; the third image, for example,
			// opens the dialog at index 2.
			final int imgi = i;
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole garment, the clicked index, the order number and the
					// creation date.
					dialogView.show(item, imgi, ordersBean.getOrderNo(),ordersBean.getCreateTime().get$date());
				}
			});
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_goods_details;
	}

	@Override
	public void addMenu(Menu menu) {
		MenuItem item = menu.add("完成");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				updateClothesStatus(washingMark);
				// Returning false leaves the click unconsumed, so other handlers may still see it.
				return false;
			}
		});
	}

	private void updateClothesStatus(String resultString) {
		String sendDesc = mEditSendDes.getText().toString();
		// The request is tagged with this activity so it can be cancelled by that tag; workerId
		// falls back to "" when no employeeId is stored.
		PostRequest<LzyResponse<Void>> request = OkGo
				.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/updateClothesStatus")
				.tag(this)
				.params("washingMark",resultString)
		        .params("workerId", (String) SPUtils.get(this, "employeeId", ""))
		        .params("status", stauts);
		// An empty description leaves the sendDesc parameter out entirely.
		if(sendDesc!=null && sendDesc.length()!=0){
			request.params("sendDesc", sendDesc);
		}

		request.execute(new DialogCallback<LzyResponse<Void>>(GoodsDetailsActivity.this) {
			@Override
			public void onSuccess(Response<LzyResponse<Void>> response) {
				// The activity finishes only after the bubble has hidden, so the confirmation
				// stays visible.
				LemonBubble.showRightAutoHide(GoodsDetailsActivity.this, "操作成功",
						new LemonBubbleLifeCycleDelegate.Adapter() {
					@Override
					public void alreadyHide(LemonBubbleView bubbleView,
											LemonBubbleInfo bubbleInfo) {
						super.alreadyHide(bubbleView, bubbleInfo);
						GoodsDetailsActivity.this.finish();
					}
				});
			}

			@Override
			public void onError(Response<LzyResponse<Void>> response) {
				// Turns the failed response into an exception whose info text becomes the dialog
				// message.
				HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
				// Both buttons only dismiss the dialog; the activity stays open so the worker can
				// tap "完成" again.
				DialogUtils.showMessageDialog(GoodsDetailsActivity.this, R.mipmap.img_error, "操作关闭",
						httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
							@Override
							public void determine(Dialog alertdialog) {
								alertdialog.dismiss();
							}

							@Override
							public void cancel(Dialog alertdialog) {
								alertdialog.dismiss();
							}
						});
			}
		});
	}

}
