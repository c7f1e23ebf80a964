/*
 * Carries the Flutter side's data string as a message attachment. Its JSON form is an object with
 * that string under the single key data.
 */
package app.chat;

import com.netease.nimlib.sdk.msg.model.Attachment;

import java.util.Collections;

import org.json.JSONObject;

/**
 * The custom message's attachment: the data string that the Flutter side sent.
 */
public class CustomPayload implements Attachment {
    public String data;

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toJson() {
        return new JSONObject(Collections.singletonMap("data", data)).toString();
    }
}
