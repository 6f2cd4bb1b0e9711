/*
 * Robolectric tests of the ThirdPayRealize_85SY adapter against the WancmsSDKManager stub,
 * covering login, role data, payment and the float view over the lifecycle. setUp clears the
 * adapter's singleton and the stub's static loginUser and paid, then initializes a fresh adapter
 * with a listener that records codes in results. That is why every results list begins with the 0
 * from initialize. The stub's own singleton survives between tests, so its floatViewShown is reset
 * by hand.
 */
package com.android.sdk.ext;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.sdk.port.InitInfo;
import com.android.sdk.port.PayInfo;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPaybase;
import com.wancms.sdk.WancmsSDKManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPayRealizeTest {
    final List<Object> results = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SDKPaybase adapter;
    WancmsSDKManager sdk;

    @Before
    public void setUp() throws Exception {
        // Without clearing the private static instance, getInstance would return the adapter that
        // an earlier test already initialized.
        java.lang.reflect.Field instance = ThirdPayRealize_85SY.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WancmsSDKManager.loginUser = null;
        WancmsSDKManager.paid = false;
        adapter = ThirdPayRealize_85SY.getInstance();
        adapter.initialize(activity, new InitInfo(), (code, info) -> results.add(code));
        sdk = WancmsSDKManager.getInstance(activity);
        sdk.floatViewShown = false;
    }

    @Test
    public void initializeCompletesWithCodeZero() {
        assertEquals(List.of(0), results);
    }

    @Test
    public void loginGivesTheUserIdOrCodeOne() {
        adapter.show(activity, (code, userId, userName) -> results.add(code + " " + userId));
        WancmsSDKManager.loginUser = "player1";
        adapter.show(activity, (code, userId, userName) -> results.add(code + " " + userId));
        // The first show runs with loginUser null, so the stub reports a login error, which is
        // seen as code 1 with a null id. The second show succeeds as player1.
        assertEquals(List.of(0, "1 null", "0 player1"), results);
        assertTrue(sdk.floatViewShown);
    }

    @Test
    public void enterGamePassesTheRole() {
        adapter.enterGame(new RoleBean("r1", "Hero", "12", "s1", "Server One"));
        // The adapter passes no value for the last argument, diamond.
        assertArrayEquals(new String[] {"r1", "Hero", "12", "s1", "Server One", null}, sdk.roleData);
    }

    @Test
    public void payPassesTheYuanAndReportsTheResult() {
        adapter.mRoleBean = new RoleBean("r1", "Hero", "12", "s1", "Server One");
        adapter.mPayListener = (code, payInfo) -> results.add(code + " " + payInfo);
        PayInfo gem = new PayInfo("12.50", "Gem", "order-1");
        adapter.pay(activity, gem);
        // The price text 12.50 reaches money as 12.5, so the adapter converts it to a number. The
        // same text, unchanged, fills productdesc, and the order id fills attach.
        assertArrayEquals(new String[] {"r1", "12.5", "s1", "Gem", "12.50", "order-1"}, sdk.payData);
        WancmsSDKManager.paid = true;
        adapter.pay(activity, gem);
        // An unpaid answer gives -1 together with the PayInfo; a paid answer gives 0 with null.
        assertEquals(List.of(0, "-1 " + gem, "0 null"), results);
    }

    @Test
    public void floatViewFollowsLoginAndLifecycle() {
        // Before login, onResume leaves the float view hidden. After login, onStop hides it,
        // onResume shows it again and onDestroy recycles the SDK.
        adapter.onResume(activity);
        assertFalse(sdk.floatViewShown);
        WancmsSDKManager.loginUser = "player1";
        adapter.show(activity, null);
        adapter.onStop(activity);
        assertFalse(sdk.floatViewShown);
        adapter.onResume(activity);
        assertTrue(sdk.floatViewShown);
        adapter.onDestroy(activity);
        assertTrue(sdk.recycled);
    }
}
