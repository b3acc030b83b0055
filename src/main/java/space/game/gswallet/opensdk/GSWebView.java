/*
 * Subclasses WebView to run caller-supplied JavaScript around each page load and to pass JSON
 * messages from the page to a native handler. The setters store scripts and the receiver in public
 * fields, and PageLoadClient reads them on page events. The errorOccurred flag is shared between
 * the error and finish callbacks, so the after-load script is skipped when the main page failed.
 * Messages reach native code only after setMessagingEnabled(true) installs the bridge under the
 * name GameSpaceWebView.
 */
package space.game.gswallet.opensdk;

import gswallet.sdk.internal.core.Logger;
import gswallet.sdk.internal.core.WalletMessageHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class GSWebView extends WebView
{
    public static int sequence;

    public MessageReceiver messageReceiver;
    public String injectedJavaScript;
    public String injectedJavaScriptBeforeLoad;
    public boolean messagingEnabled = false;

    // Receives the messages posted from the page; the concrete handler is a WalletMessageHandler.
    public interface MessageReceiver
    {
    }

    public static class PageLoadClient extends WebViewClient
    {
        /**
         * Set only by a main-frame error and cleared at each page start, so it covers only the
         * current page.
         */
        public boolean errorOccurred = false;

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon)
        {
            super.onPageStarted(webView, url, favicon);
            errorOccurred = false;

            GSWebView gsWebView = (GSWebView)webView;
            // Each script is wrapped in an immediately invoked function so its local variables
            // stay out of the page's global scope.
            if (gsWebView.getSettings().getJavaScriptEnabled()
                    && gsWebView.injectedJavaScriptBeforeLoad != null
                    && !TextUtils.isEmpty(gsWebView.injectedJavaScriptBeforeLoad)) {
                gsWebView.evaluateJavascript("(function() {\n" + gsWebView.injectedJavaScriptBeforeLoad + ";\n})();", null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A failed page still fires onPageFinished, so this check keeps the script from
            // running on an error page.
            if (!errorOccurred) {
                ((GSWebView) view).executeJavaScript(((GSWebView) view).injectedJavaScript);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors on subresources such as images are ignored, so they do not block the
            // after-load script.
            if (request.isForMainFrame()) errorOccurred = true;
        }
    }

    public static class JsBridge
    {
        public GSWebView webView = null;

        public JsBridge(GSWebView webView)
        {
            this.webView = webView;
        }

        @JavascriptInterface
        public void postMessage(String jsonMessage)
        {
            Logger.log("GSWebView", jsonMessage);
            // The message is logged before this check, so dropped messages still appear in the
            // log.
            if (webView.messageReceiver == null || TextUtils.isEmpty(jsonMessage)) return;

            try {
                JSONObject json = new JSONObject(jsonMessage);
                // A missing type throws JSONException, which the catch below swallows, so the
                // message is dropped without notice.
                String type = json.getString("type");
                JSONObject payload = null;
                // The payload is optional and is passed on as null when absent.
                if (json.has("payload")) payload = json.getJSONObject("payload");

                // The receiver is cast to WalletMessageHandler, so the object given to
                // setMessageReceiver must be one.
                if (webView.messageReceiver != null) ((WalletMessageHandler) webView.messageReceiver).onMessage(type, payload);
            }
            catch (JSONException ex) {
                /* Json parse error*/
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public GSWebView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.setWebViewClient(new PageLoadClient());
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10) "
                + "AppleWebKit/537.36 (KHTML, like Gecko) "
                + "Chrome/104.0.0.0 "
                + "Mobile Safari/537.36");
    }

    public void setMessageReceiver(MessageReceiver receiver)
    {
        messageReceiver = receiver;
    }

    public void setInjectedJavaScript(String js)
    {
        injectedJavaScript = js;
    }

    public void setInjectedJavaScriptBeforeContentLoaded(String js)
    {
        injectedJavaScriptBeforeLoad = js;
    }

    public void setMessagingEnabled(boolean enabled)
    {
        // Returning on an unchanged value keeps the bridge from being added twice or removed when
        // it was never added.
        if (messagingEnabled == enabled) return;
        messagingEnabled = enabled;

        if (messagingEnabled)
            this.addJavascriptInterface(new JsBridge(this), "GameSpaceWebView");
        else
            this.removeJavascriptInterface("GameSpaceWebView");
    }

    public void executeJavaScript(String js)
    {
        // The script is run with a null callback, so its result is discarded; for example, "a=1"
        // runs as "(function() {\na=1;\n})();".
        if (this.getSettings().getJavaScriptEnabled() && js != null && !TextUtils.isEmpty(js))
            this.evaluateJavascript("(function() {\n" + js + ";\n})();", null);
    }
}
