/*
 * Unwraps a server JSON reply by rejecting empty text, requiring a non-empty "ret" field and
 * treating ret "1" as a server-side error; otherwise it returns the "data" field as a string.
 */
package com.ixviza.h5game.util;

import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
    
    private final static String TAG = JsonMapper.class.getName();
    
    private JsonMapper() {
        
    }
    
    public static String fromJson(String result) throws IOException, ContentEmptyException,
            ServertReturnErrorException, JSONException {
        
        if (CommonUtils.isEmpty(result)) {
            throw new ContentEmptyException("服务器返回Json数据");
        }
        
        JSONObject jsonObject = new JSONObject(result);
        // getString throws JSONException when "ret" is absent, so a missing key surfaces as
        // JSONException rather than ContentEmptyException.
        String ret = jsonObject.getString("ret");
        if (CommonUtils.isEmpty(ret)) {
            throw new ContentEmptyException("Json数据-ret参数数据");
        }
        if ("1".equals(ret)) {
            throw new ServertReturnErrorException("Json数据-ret参数数据");
        }
        
        return jsonObject.getString("data");
    }
}
