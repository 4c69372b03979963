/*
 * Turns a JSON reply into a T by passing the text of its top-level "data" field to a subclass;
 * null or empty input gives null.
 */
package ralredor.com.tvqrpolling.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询返回结果解析
 */
public abstract class ResponseParser<T> {

    /**
     * 实现http结果解析
     */
    public T parse(String response) throws JSONException {
        T result = null;
        if (!TextUtils.isEmpty(response)) {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                // getString throws if data is missing, and passes a nested object on as its JSON
                // text.
                result = parseData(jsonObject.getString("data"));
            }
        }
        return result;
    }

    /**
     * 实现data区域的解析
     */
    protected abstract T parseData(String data);
}
