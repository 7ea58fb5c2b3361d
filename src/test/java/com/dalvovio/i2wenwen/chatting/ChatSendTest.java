package com.dalvovio.i2wenwen.chatting;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatSendTest extends ChatTestBase {

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText(text);
    }

    @Test
    public void aTextGoesToTheGroupAndIsStored() throws Exception {
        type("hello team");
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        await(() -> bob.messages().size() == 1 && shown().get(0).getStatus() == 0);

        JSONObject sent = bob.messages().get(0);
        assertEquals("hello team", sent.getString("content"));
        assertEquals("u1", sent.getString("senderId"));
        assertEquals(0, (int) sent.getInteger("contentType"));
        assertEquals("hello team", new MsgDAO(app).queryMsg("g1", "u1", "", 10, 0).get(0).getContent());
        assertEquals("hello team", events("submitDiscuss").get(0));
    }

    @Test
    public void aTextOver500CharactersIsRefused() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 501; i++) {
            text.append('a');
        }
        type(text.toString());
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        assertEquals(app.getString(R.string.str_out), ShadowToast.getTextOfLatestToast());
        assertTrue(shown().isEmpty());
    }
}
