package com.dalvovio.i2wenwen.emoji.core;

import com.dalvovio.i2wenwen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat's emoji: the keys of the emoji page, in order, and the picture of each key.
 */
public class ExpressionCache {
    public static final String[] MyPage_1 = {"[smile]", "[laugh]", "[wink]", "[cry]", "[angry]", "[surprise]", "[love]", "[ok]"};
    public static final Map<String, Integer> allExpressionTable = new HashMap<>();

    static {
        int[] pictures = {R.drawable.emoji_smile, R.drawable.emoji_laugh, R.drawable.emoji_wink, R.drawable.emoji_cry,
                R.drawable.emoji_angry, R.drawable.emoji_surprise, R.drawable.emoji_love, R.drawable.emoji_ok};
        for (int i = 0; i < MyPage_1.length; i++) {
            allExpressionTable.put(MyPage_1[i], pictures[i]);
        }
    }
}
