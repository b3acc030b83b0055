/*
 * Callback for one request's reply; the payload may be null.
 */
package space.game.gswallet.opensdk.model;

import org.json.JSONObject;

public interface IGSWalletRequest
{
    void onResponse(JSONObject payload);
}
