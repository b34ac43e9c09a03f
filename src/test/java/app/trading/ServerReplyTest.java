/*
 * Tests how the client reads server replies and how requests chain. ApiResponse is checked on
 * result codes and messages, NetworkError on the text for each failure kind, and RawResponse and
 * JsonBuilder on reading and building bodies. Promise and EventRelay are checked on running steps
 * in order. A step can return another relay's queue, so the chain waits for a further post. A
 * failure passes over every step and goes to the receiver at the end of the chain.
 */
package app.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the client makes of the server's replies: logout codes, user messages, failures, bodies,
 * and the promise chain every request is handled through (successes run the steps in order, a
 * step may wait for a further request, failures skip to the first receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {

	/**
	 * Builds an ApiResponse from a literal JSON text; a malformed literal makes the JSONObject
	 * constructor throw, which fails the test.
	 */
	static ApiResponse reply(String json) throws Exception {
		return new ApiResponse(new JSONObject(json));
	}

	@Test
	public void sessionEndingCodesAreToldFromOrdinaryRefusals() throws Exception {
		// isSuccess() is true for the codes after which the client logs out
		assertTrue(reply("{\"result\":\"ECDA_INTERCEPTOR_0000\",\"message\":\"x\"}").isSuccess());
		assertTrue(reply("{\"result\":\"WCDA_COMMON_0003\"}").isSuccess());
		assertTrue(reply("{\"result\":\"WRMA_SORRY_0001\"}").isSuccess());
		assertTrue(reply("{\"result\":\"ECDA_LOGIN_0002\"}").isSuccess());
		assertTrue(reply("{\"result\":\"FCDA_SYSTEM_0001\"}").isSuccess());
		// A code outside the logout set gives false, even one that shares a prefix with a logout
		// code, as WCDA_COMMON_0001 does with WCDA_COMMON_0003.
		assertFalse(reply("{\"result\":\"WCDA_ORDER_0001\"}").isSuccess());
		assertFalse(reply("{\"result\":\"WCDA_COMMON_0001\"}").isSuccess());

		assertEquals("ログインIDまたはパスワードが違います",
				reply("{\"result\":\"WCDA_LOGIN_0001\",\"message\":\"ログインIDまたはパスワードが違います\"}").getMessage());
		// With no message field, getMessage still returns a non-empty text, and that text names
		// the missing key.
		assertTrue(reply("{\"result\":\"WCDA_LOGIN_0001\"}").getMessage().contains("message"));
	}

	@Test
	public void failuresAreDescribedByTheirKind() {
		String service = "/condor-server-ws/services/loginService/login";
		// An ApiException's message is appended in parentheses, so "503" becomes "(503)".
		assertEquals("通信エラーが発生しました。(503)", new NetworkError(service, new ApiException("503")).describe());
		assertEquals("時間内に通信が完了しませんでした。電波の良いところで再度お試しください。",
				new NetworkError(service, new SocketTimeoutException("Read timed out")).describe());
		// Connection and host failures show the exception's simple class name, not its message.
		assertEquals("通信エラーが発生しました。通信環境をご確認ください。\n(ConnectException)",
				new NetworkError(service, new ConnectException("refused")).describe());
		assertEquals("通信エラーが発生しました。通信環境をご確認ください。\n(UnknownHostException)",
				new NetworkError(service, new UnknownHostException("nowhere")).describe());
		// A plain IOException also shows the service path and "class : message" on their own
		// lines.
		assertEquals("通信エラーが発生しました。通信環境をご確認ください。\n" + service + "\n(IOException : reply is not a JSON object)",
				new NetworkError(service, new IOException("reply is not a JSON object")).describe());
	}

	@Test
	public void aSuccessBodyIsParsedOnceAndABrokenOneGivesNull() {
		RawResponse ok = new RawResponse(200, "{\"serverDateTime\":\"2024.01.05.09.00.00\",\"userInfoDto\":{\"sessionId\":\"S1\"}}");
		JSONObject json = ok.parseJson();
		assertEquals("S1", json.optJSONObject("userInfoDto").optString("sessionId"));
		// The same object on the second call shows the body is parsed once and kept.
		assertSame(json, ok.parseJson());
		// A body that is not JSON yields null rather than an exception.
		assertNull(new RawResponse(200, "<html>busy</html>").parseJson());

		JsonBuilder body = new JsonBuilder();
		body.putInt("companyId", 7);
		body.putString("locale", "1");
		JsonBuilder inner = new JsonBuilder();
		inner.putString("loginId", "u1");
		body.putObject("dto", inner);
		// putInt stores the number as a string, so 7 is read back as "7".
		assertEquals("7", body.json.opt("companyId"));
		assertEquals("u1", body.json.optJSONObject("dto").optString("loginId"));
	}

	@Test
	public void stepsRunInOrderAndMayWaitForAFurtherRequest() {
		List<Object> seen = new ArrayList<Object>();
		EventRelay login = new EventRelay();
		EventRelay settings = new EventRelay();
		login.queue
				.then(v -> {
					seen.add("login:" + v);
					// Returning another relay's queue makes the next step wait until that relay
					// posts.
					return settings.queue;
				})
				.then(v -> {
					seen.add("settings:" + v);
					return "done";
				})
				.then(v -> {
					seen.add(v);
					return null;
				});

		login.post("S1");
		// Only the first step has run, because the chain is waiting on settings.
		assertEquals(Arrays.asList("login:S1"), seen);
		settings.post("flag=1");
		// The plain value "done" goes straight to the following step without waiting.
		assertEquals(Arrays.asList("login:S1", "settings:flag=1", "done"), seen);

		// a value that arrives before the first step is attached is handed to it when it is
		Promise early = new Promise();
		early.resolve("R");
		early.then(v -> {
			seen.add("early:" + v);
			return null;
		});
		// The value resolved earlier is delivered as soon as then is attached.
		assertEquals("early:R", seen.get(seen.size() - 1));
	}

	@Test
	public void aFailureGoesToTheFirstReceiverDownTheChain() {
		List<Object> steps = new ArrayList<Object>();
		List<Object> failures = new ArrayList<Object>();
		EventRelay request = new EventRelay();
		EventRelay second = new EventRelay();
		request.queue
				.then(v -> {
					steps.add(v);
					return second.queue;
				})
				.then(v -> {
					steps.add(v);
					return null;
				}).receiver = failures::add;

		NetworkError error = new NetworkError("/x", new IOException("down"));
		request.postNow(error);
		assertEquals(Arrays.asList(error), failures);
		// No step runs once the first post is a failure.
		assertTrue(steps.isEmpty());

		// after a success, the spliced-in request's failure reaches the same receiver
		EventRelay again = new EventRelay();
		EventRelay againSecond = new EventRelay();
		again.queue.then(v -> againSecond.queue).then(v -> null).receiver = failures::add;
		again.post("ok");
		// A failure posted on the queue that was spliced in reaches the receiver of the outer
		// chain.
		againSecond.postNow("refused");
		assertEquals(Arrays.asList(error, "refused"), failures);

		// deliver returns false when no receiver is attached.
		assertFalse(new Promise().deliver("nobody listens"));
	}
}
