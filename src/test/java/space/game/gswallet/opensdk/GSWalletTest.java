/*
 * Robolectric tests that drive GSWallet against shadowed Android classes. Most tests open the
 * wallet, reach into the shadow of its web view, and play the page's side by calling the bridge's
 * postMessage or the WebViewClient callbacks by hand. They then check the loaded URL, the
 * evaluated JavaScript and the delivered payloads. JUnit builds fresh fields for each test, so
 * received starts empty.
 */
package space.game.gswallet.opensdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import space.game.gswallet.opensdk.model.GSBaseRequest;

@RunWith(RobolectricTestRunner.class)
public class GSWalletTest
{
    public FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    public GSWallet wallet = new GSWallet(activity);
    public StringBuilder received = new StringBuilder();
    /**
     * A request with no payload, so its script carries "payload": null.
     */
    public GSBaseRequest balance = new GSBaseRequest("balance", null);

    /**
     * Plays the wallet page by posting a raw message through the JavaScript interface named
     * GameSpaceWebView; it needs an open wallet.
     */
    public void post(String message)
    {
        ((GSWebView.JsBridge) shadowOf(wallet.webView).getJavascriptInterface("GameSpaceWebView")).postMessage(message);
    }

    @Test
    public void openWalletSendsRequestOnceLoaded()
    {
        wallet.registerApp("app", "game://wallet", 7);
        Bundle bundle = new Bundle();
        bundle.putInt("level", 3);
        wallet.openWallet(bundle, activity, balance, payload -> received.append(payload));
        ShadowWebView page = shadowOf(wallet.webView);
        // The parameters follow openWallet's order, with the redirect URI percent-encoded and the
        // bundle's int last.
        assertEquals(GSWallet.WALLET_URL + "?client_id=app&redirect_uri=game%3A%2F%2Fwallet&server_id=7&level=3", page.getLastLoadedUrl());
        Dialog dialog = wallet.dialog;
        assertTrue(dialog.isShowing());
        // The injected request runs only when the page finishes, wrapped in a function expression.
        page.getWebViewClient().onPageFinished(wallet.webView, null);
        assertEquals("(function() {\nwindow.postMessage({\"type\": \"balance\", \"payload\": null}, '*');\n})();", page.getLastEvaluatedJavascript());
        // Of these three messages only the second reaches the listener. Invalid JSON is ignored,
        // and after the first balance reply the listener is gone, so the last one adds nothing.
        post("not json");
        post("{\"type\":\"balance\",\"payload\":{\"coins\":5}}");
        post("{\"type\":\"balance\"}");
        assertEquals("{\"coins\":5}", received.toString());
        // Turning messaging off is expected to remove the bridge interface.
        wallet.webView.setMessagingEnabled(false);
        assertNull(page.getJavascriptInterface("GameSpaceWebView"));
        wallet.closeWallet();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageLoadErrorStopsInjectedScript()
    {
        wallet.openWallet(null, activity, balance, null);
        GSWebView view = wallet.webView;
        view.setInjectedJavaScriptBeforeContentLoaded("before()");
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebResourceError error = new WebResourceError()
        {
            public int getErrorCode()
            {
                return 0;
            }
            public CharSequence getDescription()
            {
                return "";
            }
        };
        // The proxy answers isForMainFrame, and every call except getUrl, with mainFrame. After a
        // sub-frame error the request script still runs at page finish, while a main-frame error
        // stops it, so before() stays the last script evaluated.
        for (boolean mainFrame : new boolean[] {false, true}) {
            client.onPageStarted(view, null, null);
            client.onReceivedError(view, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.EMPTY : mainFrame), error);
            client.onPageFinished(view, null);
            assertEquals(mainFrame, shadowOf(view).getLastEvaluatedJavascript().equals("(function() {\nbefore();\n})();"));
        }
    }

    @Test
    public void sendRequestNeedsOpenWallet()
    {
        // This call must return quietly with no wallet open, and its null listener is never
        // touched.
        wallet.sendRequest(balance, null);
        wallet.openWallet(null, activity);
        wallet.sendRequest(balance, payload -> received.append(payload));
        assertTrue(shadowOf(wallet.webView).getLastEvaluatedJavascript().contains("\"balance\""));
        // A reply with no payload reaches the listener as null and is appended as "null".
        post("{\"type\":\"balance\"}");
        assertEquals("null", received.toString());
    }

    @Test
    public void logoutWalletClearsCookies()
    {
        CookieManager.getInstance().setCookie(GSWallet.WALLET_URL, "session=1");
        wallet.logoutWallet();
        assertNull(CookieManager.getInstance().getCookie(GSWallet.WALLET_URL));
    }

    @Test
    public void handleIntentTakesReturnsToRedirectUri()
    {
        wallet.registerApp("app", "game://wallet");
        // The redirect matches and {} parses, so the callback gets login with an empty object. The
        // two later cases return false before reaching the null callback.
        assertTrue(wallet.handleIntent(new Intent().setData(Uri.parse("game://wallet?type=login&payload={}")), (type, payload) -> received.append(type).append(payload)));
        assertEquals("login{}", received.toString());
        assertFalse(wallet.handleIntent(new Intent().setData(Uri.parse("other://wallet?type=login")), null));
        assertFalse(wallet.handleIntent(new Intent().setData(Uri.parse("game://wallet?type=login&payload=x")), null));
    }

    @Test
    public void walletAppIsFoundAndStartedOnlyWhenInstalled()
    {
        // Robolectric's package manager starts without the wallet package.
        assertFalse(wallet.isAppInstalled());
        assertFalse(wallet.openApp(GSWallet.WALLET_PACKAGE));

        ComponentName main = new ComponentName(GSWallet.WALLET_PACKAGE, "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity makes the package both installed and launchable, and
        // openApp then starts that activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(wallet.isAppInstalled());
        assertTrue(wallet.openApp(GSWallet.WALLET_PACKAGE));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void enableDebugSwitchesBridgeLog()
    {
        wallet.openWallet(null, activity);
        wallet.enableDebug(true);
        // Each post, even "{}" with no type, is logged under the GSWebView tag only while the
        // shared debug switch is on, so exactly one log is expected.
        post("{}");
        wallet.enableDebug(false);
        post("{}");
        assertEquals(1, ShadowLog.getLogsForTag("GSWebView").size());
    }
}
