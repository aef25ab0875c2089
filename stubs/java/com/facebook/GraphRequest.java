/** Stand-in for Facebook's GraphRequest: the me request answers from the AccessToken, no network (stubs/, not the real SDK). */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the calling thread: the requested fields (default id,name), or null without a token. */
    public void executeAsync() {
        if (callback == null) {
            return;
        }
        if (accessToken == null) {
            callback.onCompleted(null, new GraphResponse());
            return;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null || fields.isEmpty()) {
            fields = "id,name";
        }
        JSONObject obj = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = null;
                switch (field.trim()) {
                    case "id":
                        value = accessToken.userId;
                        break;
                    case "name":
                        value = accessToken.name;
                        break;
                    case "email":
                        value = accessToken.email;
                        break;
                    // Any other field, such as first_name or picture, is dropped here, while the
                    // real Graph API would fetch it from the server.
                    default:
                        break;
                }
                if (value != null && !value.isEmpty()) {
                    obj.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The response is empty in this stub; the real GraphResponse carries the returned JSON and
        // any request error.
        callback.onCompleted(obj, new GraphResponse());
    }
}
