/*
 * Wraps one feed entry and picks its model from the "type" key: "topic" builds a Topic and
 * "promotion" builds a GameDetail. Any other type, or a null object, leaves item unchanged. getId
 * always returns null.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class FeedItem implements Identifiable, JsonModel {

    public Identifiable item;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        do {
            if (json == null) {
                break;
            }
            String type = json.optString("type");
            if ("topic".equals(type)) {
                item = new Topic();
                ((Topic) item).fromJSON(json, rootTag);
            } else if ("promotion".equals(type)) {
                item = new GameDetail();
                ((GameDetail) item).fromJSON(json, rootTag);
            }
        } while (false);
    }

}
