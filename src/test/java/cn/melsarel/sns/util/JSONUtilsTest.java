package cn.melsarel.sns.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.json.JSONUtils;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {
	/** Handlers pass a failed request's null body, or a broken one, straight in: the default comes back. */
	@Test
	public void nullBrokenOrMissingGiveTheDefault() {
		assertEquals(-11111111, JSONUtils.getInt((String) null, "errcode", -11111111));
		assertEquals(-11111111, JSONUtils.getInt("<html>busy</html>", "errcode", -11111111));
		assertEquals(-11111111, JSONUtils.getInt("{\"list\":[]}", "errcode", -11111111));
		assertEquals("d", JSONUtils.getString("{\"a\":null}", "a", "d"));
		assertNull(JSONUtils.getJSONArray("{\"list\":{}}", "list", null));
		assertEquals(0, JSONUtils.getInt("{\"errcode\":0}", "errcode", -1));
	}

	/** A list answer fills entities by field name; a missing list is empty and broken text is null. */
	@Test
	public void listFillsEntitiesByFieldName() {
		List<UserProfile> l = JSONUtils.getListForAnalyzeJson(
				"{\"errcode\":0,\"list\":[{\"userId\":7,\"nickName\":\"小米\",\"babylist\":[{\"babyName\":\"豆豆\"}]}]}", UserProfile.class);
		assertEquals(1, l.size());
		assertEquals(7, l.get(0).userId);
		assertEquals("小米", l.get(0).nickName);
		assertTrue(l.get(0).babylist.contains("豆豆"));
		assertEquals(0, JSONUtils.getListForAnalyzeJson("{\"errcode\":0}", UserProfile.class).size());
		assertNull(JSONUtils.getListForAnalyzeJson("not json", UserProfile.class));
	}
}
