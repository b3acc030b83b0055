/*
 * Routes each message from the wallet page to the listener waiting for its type. Delivery removes
 * the listener from the map, so each listener fires at most once.
 */
package gswallet.sdk.internal.core;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import space.game.gswallet.opensdk.GSWebView;
import space.game.gswallet.opensdk.model.IGSWalletRequest;

public class WalletMessageHandler implements GSWebView.MessageReceiver
{
    public Map<String, IGSWalletRequest> listeners = new HashMap<>();

    public void onMessage(String type, JSONObject payload)
    {
        IGSWalletRequest listener = listeners.remove(type);
        if (listener != null) listener.onResponse(payload);
    }
}
