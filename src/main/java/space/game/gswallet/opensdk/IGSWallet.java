package space.game.gswallet.opensdk;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import space.game.gswallet.opensdk.model.GSBaseRequest;
import space.game.gswallet.opensdk.model.IGSWalletRequest;
import space.game.gswallet.opensdk.model.IGSWalletResponse;

/**
 * Entry point of the wallet SDK. The shorter registerApp overloads point to the three-argument
 * form, which is documented as the API initialization. Results come back through callbacks rather
 * than return values: sendRequest and the four-argument openWallet report to an IGSWalletRequest
 * listener, and handleIntent fills an IGSWalletResponse from the intent passed to onNewIntent or
 * returned by getIntent, returning false when parsing fails. Opening the wallet needs a
 * FragmentActivity as host.
 */
public interface IGSWallet
{
    /**
     * <p>
     *     {@link IGSWallet#registerApp(String, String, int)}
     * </p>
     *
     * @param appID GameSpace Wallet client ID
     */
    void registerApp(String appID);

    /**
     * <p>
     *     {@link IGSWallet#registerApp(String, String, int)}
     * </p>
     *
     * @param appID GameSpace Wallet client ID
     * @param appRedirectUri GameSpace Wallet app redirect URL
     */
    void registerApp(String appID, String appRedirectUri);

    /**
     * <p>
     *     {@link IGSWallet#registerApp(String, String, int)}
     * </p>
     *
     * @param appID GameSpace Wallet client ID
     * @param appServerID GameSpace Wallet app server ID
     */
    void registerApp(String appID, int appServerID);

    /**
     * <p>
     *     API initialization
     * </p>
     *
     * @param appID GameSpace Wallet client ID
     * @param appRedirectUri GameSpace Wallet app redirect URL
     * @param appServerID GameSpace Wallet app server ID
     */
    void registerApp(String appID, String appRedirectUri, int appServerID);

    /**
     * Parse the intent parameter of {@link android.app.Activity#onNewIntent(Intent)} or {@link android.app.Activity#getIntent()}.
     *
     * @param intent Intent to parse
     * @param response Response from GameSpace Wallet api
     * @return If the parsing is successful, it is true
     */
    boolean handleIntent(Intent intent, IGSWalletResponse response);

    /**
     * Whether the GameSpace Wallet client is installed
     *
     * @return Whether the GameSpace Wallet client is installed
     */
    boolean isAppInstalled();

    /**
     * Start GameSpace Wallet client
     *
     * @param packageName Package to start
     * @return Does GameSpace Wallet start successfully
     */
    boolean openApp(String packageName);

    /**
     * Get the url of GameSpace Wallet installation
     *
     * @return Url of GameSpace Wallet installation
     */
    String getAppInstallURL();

    /**
     * <p>
     *     Send a request to GameSpace Wallet
     * </p>
     *
     * @param request Request which will be sent by GameSpace Wallet
     * @param listener Listener for the request
     */
    void sendRequest(GSBaseRequest request, IGSWalletRequest listener);

    /**
     * Get version
     *
     * @return Version
     */
    String getVersion();

    /**
     * Enable debug mode
     *
     * @param enable Whether to enable debugging
     */
    void enableDebug(boolean enable);

    /**
     * Open GameSpace Wallet
     *
     * @param bundle Extra bundle
     * @param activity Activity for opening wallet opened
     */
    void openWallet(Bundle bundle, FragmentActivity activity);

    /**
     * Open GameSpace Wallet
     *
     * @param bundle Extra bundle
     * @param activity Activity for opening wallet opened
     * @param req Request which will be sent by GameSpace Wallet
     * @param listener Listener for the request
     */
    void openWallet(Bundle bundle, FragmentActivity activity, GSBaseRequest req, IGSWalletRequest listener);

    /**
     * Close GameSpace Wallet
     */
    void closeWallet();

    /**
     * Logout GameSpace Wallet
     */
    void logoutWallet();
}
