/*
 * Holds one wallet request: its type, which is the routing key for the reply, and an optional JSON
 * payload.
 */
package space.game.gswallet.opensdk.model;

import org.json.JSONObject;

public class GSBaseRequest
{
    public String type;
    public JSONObject payload;

    public GSBaseRequest(String type, JSONObject payload)
    {
        this.type = type;
        this.payload = payload;
    }
}
