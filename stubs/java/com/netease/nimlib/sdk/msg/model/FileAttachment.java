// Stand-in for the messaging SDK's file attachment of audio, image and video messages.
package com.netease.nimlib.sdk.msg.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves all file messages; the SDK uses subclasses such as ImageAttachment.
 */
public class FileAttachment implements Attachment {
    private final Map<String, Object> values = new HashMap<>();

    public FileAttachment(File file, String name, long duration, int width, int height) {
        values.put("path", file.getPath());
        values.put("name", name != null ? name : file.getName());
        values.put("size", file.length());
        values.put("duration", duration);
        values.put("width", width);
        values.put("height", height);
    }

    @Override
    public String toJson() {
        return new JSONObject(values).toString();
    }
}
