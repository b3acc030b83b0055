/*
 * Connects a host app to the wallet, either as a fullscreen dialog holding a GSWebView on the
 * wallet page or as the separate wallet app. registerApp must run before openWallet, because the
 * page URL carries the stored app id, redirect URI and server id. Requests go into the page as
 * JavaScript, and the current web view's WalletMessageHandler passes each reply to the listener
 * stored under its type. webView and dialog are null while no wallet is open.
 */
package space.game.gswallet.opensdk;

import gswallet.sdk.internal.core.Logger;
import gswallet.sdk.internal.core.WalletMessageHandler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import space.game.gswallet.opensdk.model.GSBaseRequest;
import space.game.gswallet.opensdk.model.IGSWalletRequest;
import space.game.gswallet.opensdk.model.IGSWalletResponse;

public class GSWallet implements IGSWallet
{
    public static final String WALLET_PACKAGE = "space.game.gswallet";
    public static final String WALLET_URL = "https://wallet.game.space/";

    public Context context;
    public String appID;
    public String appRedirectUri;
    public int appServerID;
    public GSWebView webView;
    public Dialog dialog;

    public GSWallet(Context context)
    {
        this.context = context;
    }

    @Override
    public void registerApp(String appID)
    {
        registerApp(appID, null, 0);
    }

    @Override
    public void registerApp(String appID, String appRedirectUri)
    {
        registerApp(appID, appRedirectUri, 0);
    }

    @Override
    public void registerApp(String appID, int appServerID)
    {
        registerApp(appID, null, appServerID);
    }

    @Override
    public void registerApp(String appID, String appRedirectUri, int appServerID)
    {
        // A null redirect URI leaves redirect_uri out of the page URL and makes handleIntent
        // refuse every intent; a server id of 0 is still sent as server_id=0.
        this.appID = appID;
        this.appRedirectUri = appRedirectUri;
        this.appServerID = appServerID;
    }

    @Override
    public boolean handleIntent(Intent intent, IGSWalletResponse response)
    {
        Uri data = intent.getData();
        if (data == null || appRedirectUri == null || !data.toString().startsWith(appRedirectUri)) return false;
        String type = data.getQueryParameter("type");
        String payload = data.getQueryParameter("payload");
        if (type == null) return false;

        try {
            // A missing payload arrives as null. A payload that is not a JSON object, such as "x",
            // throws first, so the callback is skipped and false is returned.
            response.onResponse(type, payload == null ? null : new JSONObject(payload));
            return true;
        }
        catch (JSONException ex) {
            return false;
        }
    }

    @Override
    public boolean isAppInstalled()
    {
        try {
            // getPackageInfo throws, rather than returning null, when the package is absent.
            return context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0) != null;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    @Override
    public boolean openApp(String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the launch.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public String getAppInstallURL()
    {
        return "https://play.google.com/store/apps/details?id=" + WALLET_PACKAGE;
    }

    @Override
    public void sendRequest(GSBaseRequest request, IGSWalletRequest listener)
    {
        // With no wallet open, the request and its listener are dropped. Otherwise the listener is
        // stored under its type before the script runs, so a newer request of the same type
        // replaces a pending one.
        if (webView == null) return;
        ((WalletMessageHandler) webView.messageReceiver).listeners.put(request.type, listener);
        webView.executeJavaScript(script(request));
    }

    public static String script(GSBaseRequest request)
    {
        // Only type is quoted. The payload is inserted as its JSON text, so a null payload gives
        // "payload": null.
        return "window.postMessage({\"type\": " + JSONObject.quote(request.type) + ", \"payload\": " + request.payload + "}, '*')";
    }

    @Override
    public String getVersion()
    {
        return "1.0.0";
    }

    @Override
    public void enableDebug(boolean enable)
    {
        Logger.debug = enable;
    }

    @Override
    public void openWallet(Bundle bundle, FragmentActivity activity)
    {
        // Keeps one dialog at a time and drops any listeners still pending in the old handler.
        closeWallet();
        Uri.Builder uri = Uri.parse(WALLET_URL).buildUpon().appendQueryParameter("client_id", appID);
        if (appRedirectUri != null) uri.appendQueryParameter("redirect_uri", appRedirectUri);
        uri.appendQueryParameter("server_id", String.valueOf(appServerID));
        if (bundle != null) {
            // Values go through String.valueOf, so an int 3 under "level" becomes level=3,
            // appended after the fixed parameters.
            for (String key : bundle.keySet()) uri.appendQueryParameter(key, String.valueOf(bundle.get(key)));
        }

        webView = new GSWebView(activity, null);
        webView.setMessagingEnabled(true);
        webView.setMessageReceiver(new WalletMessageHandler());
        webView.loadUrl(uri.toString());
        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.show();
    }

    @Override
    public void openWallet(Bundle bundle, FragmentActivity activity, GSBaseRequest req, IGSWalletRequest listener)
    {
        openWallet(bundle, activity);
        ((WalletMessageHandler) webView.messageReceiver).listeners.put(req.type, listener);
        // The script is injected once the page finishes loading rather than evaluated now.
        webView.setInjectedJavaScript(script(req));
    }

    @Override
    public void closeWallet()
    {
        // dialog serves as the open flag, so a repeated close does nothing, and nulling both
        // fields makes later sendRequest calls drop their requests.
        if (dialog == null) return;
        dialog.dismiss();
        webView.destroy();
        dialog = null;
        webView = null;
    }

    @Override
    public void logoutWallet()
    {
        closeWallet();
        // Cookies and web storage are cleared for the whole app, not only for the wallet page.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
