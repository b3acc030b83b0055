/*
 * Receives a reply that returns through a redirect intent, with its type and payload.
 */
package space.game.gswallet.opensdk.model;

import org.json.JSONObject;

public interface IGSWalletResponse
{
    void onResponse(String type, JSONObject payload);
}
