package com.dalvovio.i2wenwen.models;

import com.alibaba.fastjson.JSONObject;

/**
 * A design part linked to an issue. The app only hands parts between JavaScript and its drafts,
 * so a part keeps every field JavaScript gave it.
 */
public class Part extends JSONObject {
}
