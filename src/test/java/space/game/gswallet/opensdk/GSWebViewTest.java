package space.game.gswallet.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import gswallet.sdk.internal.core.WalletMessageHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GSWebViewTest
{
    public static final String URL = "https://wallet.test/";
    public GSWebView view = new GSWebView(RuntimeEnvironment.getApplication(), null);

    @Test
    public void pageLoadRunsInjectedScriptsUnlessLoadFailed()
    {
        view.setInjectedJavaScriptBeforeContentLoaded("before()");
        view.setInjectedJavaScript("after()");
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, URL, null);
        assertEquals("(function() {\nbefore();\n})();", shadowOf(view).getLastEvaluatedJavascript());
        client.onPageFinished(view, URL);
        assertEquals("(function() {\nafter();\n})();", shadowOf(view).getLastEvaluatedJavascript());

        client.onPageStarted(view, URL, null);
        client.onReceivedError(view, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false), null);
        client.onPageFinished(view, URL);
        assertEquals("(function() {\nbefore();\n})();", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void pageMessageReachesListenerOfItsTypeOnce()
    {
        WalletMessageHandler handler = new WalletMessageHandler();
        List<String> received = new ArrayList<>();
        handler.listeners.put("balance", payload -> received.add(payload.toString()));
        view.setMessageReceiver(handler);
        view.setMessagingEnabled(true);
        GSWebView.JsBridge bridge = (GSWebView.JsBridge) shadowOf(view).getJavascriptInterface("GameSpaceWebView");
        bridge.postMessage("not json");
        bridge.postMessage("{\"payload\":{\"coins\":4}}");
        bridge.postMessage("{\"type\":\"balance\",\"payload\":{\"coins\":5}}");
        bridge.postMessage("{\"type\":\"balance\",\"payload\":{\"coins\":6}}");
        assertEquals(Collections.singletonList("{\"coins\":5}"), received);

        view.setMessagingEnabled(false);
        assertNull(shadowOf(view).getJavascriptInterface("GameSpaceWebView"));
    }
}
