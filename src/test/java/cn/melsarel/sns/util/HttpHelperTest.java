/*
 * Checks the Message that HttpHelper.getHtmlByThread posts back to a Handler on the main looper.
 * One request goes to the test server's login and one to a closed local port. Each message's what,
 * arg1, arg2 and obj are collected in got, until both have arrived.
 */
package cn.melsarel.sns.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.http.HttpHelper;
import cn.melsarel.sns.util.json.JSONUtils;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message after handleMessage returns, so a copy is kept for the
			// later assertions.
			Message m = new Message();
			m.copyFrom(msg);
			got.add(m);
		}
	};

	/** what is the caller's id, obj the body, arg1/arg2 come back unchanged; a failed request gives obj null. */
	@Test
	public void messageCarriesIdBodyAndArgs() {
		Screens.server();
		HttpHelper http = new HttpHelper(RuntimeEnvironment.getApplication());
		Map<String, String> p = new HashMap<String, String>();
		p.put("userAccount", "nobody@example.com");
		p.put("userPwd", "x");
		p.put("loginWay", "0");
		// Logging in with an unknown account gives an error reply, but a real body. The reply
		// comes back with what 42 and the args 7 and 9.
		http.getHtmlByThread(Href.getLogin(), p, true, "utf-8", handler, 42, 7, 9);
		// Port 1 on localhost refuses the connection, so this request, with what 43, fails.
		http.getHtmlByThread("http://127.0.0.1:1/nothing", null, false, "utf-8", handler, 43);
		Screens.waitFor(() -> got.size() == 2);
		// Each request runs on its own thread, so the arrival order is not assumed: messages are
		// told apart by what.
		Message ok = got.get(0).what == 42 ? got.get(0) : got.get(1);
		Message failed = got.get(0).what == 43 ? got.get(0) : got.get(1);
		assertEquals(7, ok.arg1);
		assertEquals(9, ok.arg2);
		assertTrue(ok.obj instanceof String);
		// The body is the server's JSON, so JSONUtils reads its errcode as 11004.
		assertEquals(11004, JSONUtils.getInt((String) ok.obj, "errcode", -1));
		assertNull(failed.obj);
	}
}
