package com.selroza.captcha.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One point of a gesture track, in the captcha view's pixels.
 */
public class TrackPoint {
    public final int x;
    public final int y;

    public TrackPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The track as sent in the "d" field: [{"x":..,"y":..}, ...] in gesture order.
     */
    public static JSONArray toJson(List<TrackPoint> points) throws JSONException {
        JSONArray array = new JSONArray();
        for (TrackPoint point : points) {
            array.put(new JSONObject().put("x", point.x).put("y", point.y));
        }
        return array;
    }
}
