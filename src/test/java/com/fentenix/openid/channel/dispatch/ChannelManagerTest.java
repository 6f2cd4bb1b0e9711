/*
 * Tests ChannelManager's requests against LoopbackServer, which, as the expected answers show,
 * echoes each request's path and body. setUp points SdkConfig at a live server and turns the proxy
 * off. It keeps gone as a stopped server whose url cannot be reached. It resets connectMode to
 * NeverTry because the manager is a singleton and keeps its mode between tests. tearDown clears
 * the proxy system properties that the second test sets.
 */
package com.fentenix.openid.channel.dispatch;

import static org.junit.Assert.*;

import android.os.Looper;

import com.fentenix.openid.channel.data.OneClickPayRequest;
import com.fentenix.openid.channel.data.PayRequestD;
import com.fentenix.openid.common.SdkConfig;
import com.fentenix.openid.core.net.NetworkSettings.ConnectMode;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.LoopbackServer;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    final ChannelManager manager = ChannelManager.getInstance();
    LoopbackServer channel, gone;

    @Before
    public void setUp() throws Exception {
        channel = new LoopbackServer();
        gone = new LoopbackServer();
        gone.stop();
        SdkConfig.channelServerUrl = channel.url();
        SdkConfig.proxyEnabled = false;
        manager.connectMode = ConnectMode.NeverTry;
    }

    @After
    public void tearDown() {
        channel.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void payRequestsReachTheChannelAndAnswerOnTheMainThread() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        // The answer records whether the callback ran on the main looper, so the expected "true"
        // prefix checks that answers are delivered there.
        ChannelCallback caller = result -> answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + result);
        PayRequestD abs = new PayRequestD();
        abs.put("amount", "6");
        manager.payAbs(abs, caller);
        Wait.until(() -> answers.size() == 1);
        OneClickPayRequest oneClick = new OneClickPayRequest();
        oneClick.put("sku", "gem pack");
        manager.payOneClick(oneClick, caller);
        Wait.until(() -> answers.size() == 2);
        // The space in gem pack arrives as %20, so body values are URL-encoded, and each request
        // type goes to its own path.
        assertEquals(List.of("true /abs amount=6", "true /oneclickpay sku=gem%20pack"), answers);
    }

    @Test
    public void directFirstThenTheProxyAndTheModeThatWorkedIsKept() throws Exception {
        URL proxy = new URL(channel.url());
        System.setProperty("http.proxyHost", proxy.getHost());
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        RequestSender unreachable = new RequestSender(gone.url());
        // With the proxy off, the direct attempt to gone fails and gives null. With proxyEnabled,
        // the request reaches the live server through the proxy properties, and ViaProxy is kept
        // for a=3.
        assertNull(manager.sendRequest(unreachable, "abs", "a=1"));
        SdkConfig.proxyEnabled = true;
        assertEquals("/abs a=2", manager.sendRequest(unreachable, "abs", "a=2"));
        assertEquals("/abs a=3", manager.sendRequest(unreachable, "abs", "a=3"));
        assertEquals(ConnectMode.ViaProxy, manager.connectMode);

        // Now the proxy points at the stopped server, so a=4 fails both ways. a=5 to a reachable
        // url succeeds directly and Direct is kept. After that, a=6 to gone gives null.
        manager.connectMode = ConnectMode.NeverTry;
        System.setProperty("http.proxyPort", String.valueOf(new URL(gone.url()).getPort()));
        assertNull(manager.sendRequest(unreachable, "abs", "a=4"));
        assertEquals("/abs a=5", manager.sendRequest(new RequestSender(channel.url()), "abs", "a=5"));
        assertEquals(ConnectMode.Direct, manager.connectMode);
        assertNull(manager.sendRequest(unreachable, "abs", "a=6"));
    }
}
