/*
 * Account settings screen for a shop user: it shows the signed-in phone, shop name, avatar,
 * employee role and several preference states, opens a settings screen for each tapped row, and
 * handles logout. initUI binds the views and registers the activity as the click listener.
 * initData and onResume then fill those views from values kept in SPUtils, AppUtils and GApp, so
 * initUI must have run before either of them. When the cached shop record has no employee role or
 * no exclusive sale QR code, initData fetches the merchant record from the server and stores it
 * again. onClick routes each row to its screen, dialog or toggle.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dialog.hqbubble.LemonBubbleView;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LoginBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.event.FinishEvent;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.BasicWebViewActivity;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.UnBindWxActivity;
import com.gallerel.xiyijiang.ui.activity.other.MemberUpdateActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.Utils;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class AccountRelatedActivity extends BaseActivity  implements View.OnClickListener{
	private AppUpdateBean appUpdateBean;
	private TextView mTvShopTcl;
	private TextView mTvShopName;
	private ImageView iv_head;
	private LinearLayout ll_updatepwd,ll_dataUpload,ll_bindwx;
	private LinearLayout  shopLayout;
	private LoginBean loginBean;
	private ImageView setYuYin;//语音播报开关
	private LinearLayout mLanUpdateApp;
	private LinearLayout ll_switchPinCodeMode;
	/**
	 * Reloaded from the "AppWXBind" preference on every resume and used only to choose the bind or
	 * unbind label.
	 */
	private boolean isAppWXBind;
	private LinearLayout ll_employeeRole;
	private TextView tv_dingma,employeeRole,num,tv_status;
	private TextView merchantVersionText;
	String phone = "400-0000-000";

	@Override
	public int getLayoutId() {
		return R.layout.activity_account_related;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These labels are read again on each resume, not once in initData, so values stored while
		// the activity was paused show up when the user returns.
		isAppWXBind = (Boolean) SPUtils.get(this, "AppWXBind", false);
		if(isAppWXBind){
			tv_status.setText("解绑");
		}else {
			tv_status.setText("绑定");
		}
		// A stored 0 shows the professional badge. Any other value, for example 2, shows
		// ToolsUtils.getUniversalName(2) on the normal background.
		int universal = (int) SPUtils.get(this, "isUniversal", 0);
		if (universal == 0) {
			merchantVersionText.setText("专业版");
			merchantVersionText.setBackground(getResources().getDrawable(R.drawable.profession_bg));
		} else {
			merchantVersionText.setText(ToolsUtils.getUniversalName(universal));
			merchantVersionText.setBackground(getResources().getDrawable(R.drawable.normal_bg));
		}
		// "scanningMethod" true selects the write-mark label and false, the default, selects the
		// scan-mark label.
		boolean dingFlag = (boolean) SPUtils.get(this, "scanningMethod", false);
		if (dingFlag) {
			tv_dingma.setText("写唛");
		} else {
			tv_dingma.setText("扫唛");
		}
	}

	@Override
	public void initUI() {
		setToolBarTitle("账户相关");
		mTvShopTcl = (TextView) findViewById(R.id.textView7);
		iv_head=(ImageView)findViewById(R.id.iv_head);
		mTvShopName = (TextView) findViewById(R.id.textView_shop);
		ll_updatepwd = (LinearLayout) findViewById(R.id.ll_updatepwd);
		shopLayout = (LinearLayout) findViewById(R.id.shopLayout);
		ll_bindwx=(LinearLayout) findViewById(R.id.ll_bindwx);
		ll_dataUpload=(LinearLayout) findViewById(R.id.ll_dataUpload);
		tv_status=(TextView) findViewById(R.id.tv_status);
		ll_employeeRole=(LinearLayout) findViewById(R.id.ll_employeeRole);
		employeeRole=(TextView) findViewById(R.id.employeeRole);
		ll_switchPinCodeMode = (LinearLayout) findViewById(R.id.ll_switchPinCodeMode);
		num=(TextView) findViewById(R.id.num);

		ll_updatepwd.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		ll_bindwx.setOnClickListener(this);
		ll_dataUpload.setOnClickListener(this);
		ll_switchPinCodeMode.setOnClickListener(this);
		findViewById(R.id.ll_clearCache).setOnClickListener(this);
		findViewById(R.id.ll_systemSet).setOnClickListener(this);
		findViewById(R.id.tv_out).setOnClickListener(this);
		setYuYin = (ImageView) findViewById(R.id.setYuYin);
		setYuYin.setOnClickListener(this);
		tv_dingma=(TextView) findViewById(R.id.tv_dingma);
		findViewById(R.id.ll_picSet).setOnClickListener(this);
		findViewById(R.id.versionLayout).setOnClickListener(this);
		merchantVersionText = (TextView) findViewById(R.id.merchantVersionText);
		findViewById(R.id.btnAccPermisson).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The stored phone defaults to an empty string, so the phone row can be blank, and the
		// fixed-number checks below then fail.
		String loginPhone = (String) SPUtils.get(this, "LoginPhone","");
		ShopBean shopBean = AppUtils.getShopBean(this);
		loginBean = AppUtils.getLoginBean(this);
		// Shop switching is enabled when a login record exists or the stored phone equals either
		// of the two fixed numbers. Otherwise taps on shopLayout are ignored.
		if (loginBean != null||"13912345678".equals(loginPhone)||"13012345678".equals(loginPhone)) {
			shopLayout.setClickable(true);
		} else {
			shopLayout.setClickable(false);
		}
		mTvShopTcl.setText(loginPhone);
		// The full shop name is used when the short name is empty or is the placeholder "无".
		// Otherwise the short name is shown.
		if(TextUtils.isEmpty(shopBean.getShortName())||"无".equals(shopBean.getShortName())){
			mTvShopName.setText(shopBean.getShopName());
		}else{
			mTvShopName.setText(shopBean.getShortName());
		}
		// With a role of 0 or no QR code, the role row keeps its layout default until the server
		// reply in initAppData decides. Otherwise the cached role is shown at once and no request
		// is made.
		if(shopBean.getEmployeeRole() == 0  ||  TextUtils.isEmpty(shopBean.getExclusiveSaleQrCode())){
			initAppData();
		}else {
			employeeRole.setText(ToolsUtils.getEmployeeRole(shopBean.getEmployeeRole()));
			ll_employeeRole.setVisibility(View.VISIBLE);
		}
		String cardImg = shopBean.getShopAvatar();
		if (!TextUtils.isEmpty(cardImg)) {
			// The avatar is scaled to 100x100 and clipped to a circle. With no URL, the layout's
			// default image stays.
			Picasso.with(this).load(cardImg).resize(100,100).transform(new CircleTransform()).into(iv_head);
		}
		// The icon follows the process-wide GApp flag, which the voice toggle in onClick keeps in
		// step with the "YuYinVoiceOnOff" preference.
		if(GApp.yuYinVoiceOnOff){
			setYuYin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_kai));
		}else {
			setYuYin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_guan));
		}
	}

	private void initAppData(){
		// The request is tagged with this activity so OkGo can cancel it by that tag.
		// DialogCallback is given the activity, unlike the plain JsonCallback used for logout.
		PostRequest request = OkGo.post("https://api.laundry.example/xyjacc/soa/appApi/getMerchantInfoById").tag(this);
		request.execute(new DialogCallback<LzyResponse<ShopBean>>(this) {
			@Override
			public void onSuccess(Response<LzyResponse<ShopBean>> response) {
				ShopBean shopBean = response.body().getData();
				// A role of 0 hides the role row. Any other role is shown as the text from
				// ToolsUtils.getEmployeeRole.
				if(shopBean.getEmployeeRole() == 0){
					ll_employeeRole.setVisibility(View.GONE);
				}else {
					employeeRole.setText(ToolsUtils.getEmployeeRole(shopBean.getEmployeeRole()));
					ll_employeeRole.setVisibility(View.VISIBLE);
				}
				// The reply is saved as JSON under "shopData", with "isShopData" set to true,
				// replacing the cached shop record.
				Gson gson = new Gson();
				//转换成json数据，再保存
				String json = gson.toJson(shopBean);
				SPUtils.put(AccountRelatedActivity.this, "isShopData", true);
				SPUtils.put(AccountRelatedActivity.this, "shopData", json);
				// The QR code is written only when the reply carries one, so a previously stored
				// value survives a null.
				if(shopBean.getExclusiveSaleQrCode()!=null){
					SPUtils.put(AccountRelatedActivity.this, "exclusiveSaleQrCode",shopBean.getExclusiveSaleQrCode());
				}
			}

			@Override
			public void onError(Response<LzyResponse<ShopBean>> response) {
			}
		});
	}
	/**
	 * Logs out on the server first. Local state is cleared only after the request succeeds.
	 */
	private void logout() {
		PostRequest request = OkGo.post("https://api.laundry.example/xyjacc/soa/appApi/logout").tag(this);
		request.execute(new JsonCallback<LzyResponse<Void>>() {
			@Override
			public void onSuccess(Response<LzyResponse<Void>> response) {
				// On success, notifications are removed and the login and shop flags are reset,
				// with "loginBean" set to an empty string. A FinishEvent addressed to
				// "MainActivity" is posted, then the login screen opens and this one finishes.
				removeAllNotification();
				SPUtils.put(AccountRelatedActivity.this, "isLogin", false);
				SPUtils.put(AccountRelatedActivity.this, "isShopData", false);
				SPUtils.put(AccountRelatedActivity.this, "loginBean", "");
				EventBus.getDefault().post(new FinishEvent("MainActivity"));
				Intent intent = new Intent(AccountRelatedActivity.this, LoginActivity.class);
				startActivity(intent);
				AccountRelatedActivity.this.finish();
			}

			@Override
			public void onError(Response<LzyResponse<Void>> response) {
				// The bubble is hidden and the server's error text is shown in a one-button
				// dialog. Stored login state is left untouched, so the user stays signed in.
				LemonBubbleView.defaultBubbleView().hide();
				HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
				DialogUtils.showMessageDialog(AccountRelatedActivity.this, R.mipmap.img_error, "退出失败",
						httpErrorException.getInfo(),
						"关闭",
						new DialogUtils.MyDialogInterface() {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAccPermisson:
			Intent accPermissonIntent = new Intent(this, BasicWebViewActivity.class);
			// The permission page URL joins employeeId, merchantId and relationId from preferences
			// with "/". A missing value defaults to "" and leaves an empty path segment.
			String url = "https://gw.laundry.example/h5/#/permission/" + SPUtils.get(AccountRelatedActivity.this, "employeeId", "") + "/" + SPUtils.get(AccountRelatedActivity.this, "merchantId", "")
					+ "/" + SPUtils.get(AccountRelatedActivity.this, "relationId", "");
			accPermissonIntent.putExtra("url", url);
			accPermissonIntent.putExtra("title", "账户相关");
			startActivity(accPermissonIntent);
			break;
		case R.id.ll_clearCache://清除缓存
			String contentText = "即将清空本地缓存，可能影响APP性能，除非您在使用中碰到异常情况才建议清空，请确认。";
			// Cache clearing runs only after confirmation in the dialog.
			DialogUtils.showMessageDialog(AccountRelatedActivity.this, R.mipmap.img_error, contentText,
					"", "取消", "确认", true,
					new DialogUtils.MyDialogInterface() {
						@Override
						public void determine(Dialog dialog) {
							// Deletes every member row in the local database, blanks the last
							// member id and time keys, and marks the full member pull unfinished.
							// UpDataListEvent(101) is then posted so listeners can react.
							GApp.memberDbHelper.deleteAllRecord();
							SPUtils.put(AccountRelatedActivity.this, SPUtils.getMemberLastId(), "");
							SPUtils.put(AccountRelatedActivity.this, SPUtils.getMemberLastTime(), "");
							SPUtils.put(AccountRelatedActivity.this, SPUtils.getPullAllMemberFinish(), false);
							EventBus.getDefault().post(new UpDataListEvent(101));
							dialog.dismiss();
						}
						@Override
						public void cancel(Dialog dialog) {
							dialog.dismiss();
						}
					});
			break;
		case R.id.ll_bindwx:
			Intent wxIntent = new Intent(AccountRelatedActivity.this, UnBindWxActivity.class);
			startActivity(wxIntent);
			break;
		case R.id.ll_picSet:
			Intent picIntent = new Intent(AccountRelatedActivity.this, LocalPicSetActivity.class);
			startActivity(picIntent);
			break;
		case R.id.ll_dataUpload:
			Intent memberIntent = new Intent(AccountRelatedActivity.this, MemberUpdateActivity.class);
			startActivity(memberIntent);
			break;
		case R.id.ll_switchPinCodeMode:
			Intent pinIntent = new Intent(AccountRelatedActivity.this, PinCodeModeActivity.class);
			startActivity(pinIntent);
			break;
		case R.id.setYuYin:
			// Turning voice off asks for confirmation, while turning it on takes effect at once.
			// Both paths update the preference, the GApp flag and the icon together.
			if(GApp.yuYinVoiceOnOff){
				DialogUtils.showMessageDialog(AccountRelatedActivity.this, R.mipmap.img_error, "关闭后APP不再语音播报，是否确认？",
						"", "取消", "确认", true,
						new DialogUtils.MyDialogInterface() {
							@Override
							public void determine(Dialog dialog) {
								SPUtils.put(AccountRelatedActivity.this, "YuYinVoiceOnOff", false);
								GApp.yuYinVoiceOnOff=false;
								setYuYin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_guan));
								dialog.dismiss();
							}

							@Override
							public void cancel(Dialog dialog) {
								dialog.dismiss();
							}
						});
			}else {
				SPUtils.put(AccountRelatedActivity.this, "YuYinVoiceOnOff", true);
				setYuYin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_kai));
				GApp.yuYinVoiceOnOff=true;
			}
			break;
		case R.id.ll_updatepwd:
			Intent psdIntent = new Intent(AccountRelatedActivity.this, ModifyPwdActivity.class);
			startActivity(psdIntent);
			break;
		case R.id.shopLayout:
			// Store switching is passed to Utils.changeStore. The tap reaches this branch only
			// when initData left shopLayout clickable.
			Utils.changeStore(AccountRelatedActivity.this);
			break;
		case R.id.tv_out:
			String content = "您确定要退出吗？";
			String cancelTextout = "取消";
			String butTextout = "我要退出";
			// Confirming dismisses the dialog before logout() starts the network request.
			DialogUtils.showMessageDialog(AccountRelatedActivity.this, R.mipmap.img_error, content,
					"", cancelTextout, butTextout,
					true, new DialogUtils.MyDialogInterface() {
						@Override
						public void determine(Dialog dialog) {
							dialog.dismiss();
							logout();
						}
						@Override
						public void cancel(Dialog dialog) {
							dialog.dismiss();
						}
					});
			break;
		case R.id.ll_systemSet:
			// Opens the device's system settings screen, not a settings screen inside the app.
			Intent intent = new Intent(
					Settings.ACTION_SETTINGS);
			startActivity(intent);
			break;
			case R.id.versionLayout:
				startActivity(new Intent(this, AccountVersionActivity.class));
				break;
		}
	}

	/**
	 * Cancels all notifications this app has posted. It is called only from a successful logout.
	 */
	public void removeAllNotification(){
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyManager.cancelAll();
	}
}
