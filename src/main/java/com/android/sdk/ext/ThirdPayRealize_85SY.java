/*
 * Adapts a third-party channel SDK to the SDKPaybase interface through a lazily created singleton
 * that wraps the channel SDK's manager. initialize must run first, because it creates sdkmanager,
 * which login, role reporting, payment and the lifecycle hooks all use. A successful login shows
 * the float window, passes the username to getHYUserId and sets isLogin, which onResume checks
 * later. pay reads role and server IDs from the inherited mRoleBean, so that must already be set
 * when a payment starts.
 */
package com.android.sdk.ext;

import android.app.Activity;
import android.text.TextUtils;

import com.android.sdk.port.InitInfo;
import com.android.sdk.port.InitListener;
import com.android.sdk.port.LoginListener;
import com.android.sdk.port.PayInfo;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPaybase;
import com.android.sdk.util.SDKDebug;
import com.android.sdk.util.UnitUtil;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import java.math.BigDecimal;

public class ThirdPayRealize_85SY extends SDKPaybase {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ThirdPayRealize_85SY instance;
	public WancmsSDKManager sdkmanager;
	private Activity activity;
	
	/**
	 * Set only when a login succeeds and never cleared here; onResume shows the float window only
	 * when it is set.
	 */
	private boolean isLogin;
	
	private ThirdPayRealize_85SY() {
		isLogin = false;
	}

	public static ThirdPayRealize_85SY getInstance() {
		if (instance == null) {
			instance = new ThirdPayRealize_85SY();
		}
		return instance;
	}

	@Override
	public void initialize(Activity activity, InitInfo initinfo,
			InitListener listener) {
		this.activity = activity;
		//初始化
		sdkmanager = WancmsSDKManager.getInstance(activity);
		SDKDebug.rlog("login success, initialize");
		// Completion is reported at once with code 0, and the given InitInfo is passed back
		// unchanged.
		listener.initCompleted(0, initinfo);
	}

	@Override
	public void show(final Activity activity, final LoginListener loginListener) {
		this.activity = activity;
		
		// activity and loginListener are final so the anonymous listener can still use them when
		// the SDK calls back later.
		sdkmanager.showLogin(activity, true, new OnLoginListener() {
			@Override
			public void loginSuccess(LogincallBack callBack) {
				sdkmanager.showFloatView();
				SDKDebug.rlog("login success, uid = " + callBack.username);
				// A null or empty username skips getHYUserId, so loginListener gets no callback
				// from this branch, although isLogin still becomes true.
				if (loginListener != null && !TextUtils.isEmpty(callBack.username)) {
					getHYUserId(activity, callBack.username, loginListener);
				}
				isLogin = true;
			}
			@Override
			public void loginError(LoginErrorMsg msg) {
				SDKDebug.rlog("login failed");
				if (loginListener != null) {
					// Failure is reported as code 1, with both result values null.
					loginListener.onLoginCompleted(1, null, null);
				}
			}

		});

	}
	@Override
	public void enterGame(final RoleBean roleBean) {
		String roleId = roleBean.getRoleId();
		String roleName = roleBean.getRoleName();
		String roleLevel = roleBean.getRoleLevel();
		String serverId = roleBean.getServerId();
		String serverName = roleBean.getServerName();
		// The optional diamond value is always sent as null.
		String diamond = null;	//可选
		sdkmanager.setRoleDate(activity, roleId, roleName, roleLevel, serverId, serverName, diamond);
		
	}

	@Override
	public void pay(Activity activity, final PayInfo payInfo) {
		this.activity = activity;
		String roleId = mRoleBean.getRoleId();
		String amount = payInfo.getPrice();
		int amountFen = UnitUtil.strYuan2IntFen(amount);
		// In yuan, fen kept: 1250 fen is sent as "12.5", 1200 as "12".
		String paymoney=BigDecimal.valueOf(amountFen, 2).stripTrailingZeros().toPlainString();
		String serverId = mRoleBean.getServerId();
		String productname = payInfo.getWaresname();
		// The product description sent to the SDK is the raw price string, and the order ID is
		// passed as the attach value.
		String productdesc = payInfo.getPrice();
		String attach = payInfo.getOrderId();
		sdkmanager.showPay(activity, roleId, paymoney, serverId, productname, productdesc, attach, new OnPaymentListener() {
			@Override
			public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
				SDKDebug.rlog("ThirdPayRealize_VY.pay(): onPaySuccess");
				// Success does not call mPayListener here; the outcome is left to
				// verifytPayResult.
				verifytPayResult(activity);
				
			}
			@Override
			public void paymentError(PaymentErrorMsg paymentErrorMsg) {
				SDKDebug.rlog("ThirdPayRealize_VY.pay(): onPayFailure"+paymentErrorMsg.msg);
				// Any SDK payment error is reported to the inherited mPayListener as -1, together
				// with the original PayInfo.
				mPayListener.onCompleted(-1, payInfo);
			}
		});
	}
	@Override
	public void onResume(Activity activity) {
		if (isLogin) {
			sdkmanager.showFloatView();
		}
		super.onResume(activity);
	}

	@Override
	public void onStop(Activity activity) {
		//隐藏悬浮窗
		sdkmanager.removeFloatView();
		super.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		// 回收资源
		sdkmanager.recycle();
		// The SDK is recycled before the base class runs its own destroy handling.
		super.onDestroy(activity);
	}
}
