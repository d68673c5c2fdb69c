/*
 * Checks JsonUtil.parseMessage, which turns a server answer's data array into MessageBean objects,
 * including the nested author info. An answer with a code other than "1", the text "noresult",
 * null or text that is not JSON gives null instead of a list.
 */
package com.zalnelix.phone.android.makeupsecond.message.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnelix.phone.android.makeupsecond.message.bean.MessageBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comment notices of the messages: a server answer becomes the list the message screen shows. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void parsesTheDataArrayIntoBeans() {
		// The second entry has only comment_id, and it still becomes a bean.
		List<MessageBean> list = JsonUtil.parseMessage("{\"code\":\"1\",\"data\":[{\"comment_id\":\"7\",\"article_id\":\"3\","
				+ "\"comment_content\":\"nice\",\"comment_author_info\":{\"nickname\":\"ann\"}},{\"comment_id\":\"8\"}]}");
		assertEquals(2, list.size());
		assertEquals("7", list.get(0).comment_id);
		assertEquals("nice", list.get(0).comment_content);
		assertEquals("ann", list.get(0).comment_author_info.nickname);
		assertEquals("8", list.get(1).comment_id);
	}

	@Test
	public void errorCodeNoResultAndBrokenAnswersGiveNoList() {
		// A data array does not help when the code is "-1".
		assertNull(JsonUtil.parseMessage("{\"code\":\"-1\",\"data\":[{\"comment_id\":\"7\"}]}"));
		assertNull(JsonUtil.parseMessage("noresult"));
		assertNull(JsonUtil.parseMessage(null));
		assertNull(JsonUtil.parseMessage("<html>"));
	}
}
