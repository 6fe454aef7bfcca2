/*
 * Kalle converter that splits a response into success or failure text by its HTTP code and the
 * JSON code field.
 */
package com.melsaro.game.apiLib;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * A success is HTTP 200 with a JSON body whose code is 200 (or an empty body, which the callers
 * report themselves); succeed() is then the whole body. Anything else is a failure, and failed()
 * is the whole body.
 */
public class JsonConverter implements Converter {

    public JsonConverter(Context context) {
    }

    @Override
    public SimpleResponse<String, String> convert(int code, String body) {
        if (code == 200) {
            if (body.isEmpty()) return new SimpleResponse<>(body, null);
            try {
                JSONObject json = JSON.parseObject(body);
                // A body that parses but is not an object with code 200, such as code 400, falls
                // through to failure.
                if (json != null && json.getIntValue("code") == 200) return new SimpleResponse<>(body, null);
            } catch (RuntimeException e) {
                LogUtils.e("not JSON: " + body);
            }
        }
        return new SimpleResponse<>(null, body);
    }
}
