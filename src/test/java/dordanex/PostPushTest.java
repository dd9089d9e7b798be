package dordanex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.belrolia.reader3.AppRun;

/** A push body encrypted as VovaHttp.PostPush sends it is decoded by the stub to the same fields, whatever its length. */
@RunWith(RobolectricTestRunner.class)
public class PostPushTest {

	@Test
	public void pushBodiesOfAnyLengthDecodeToTheirFields() throws Exception {
		String url = AppRun.server().baseUrl() + "/push/in";
		for (String token : new String[] { "", "ab", "abc", "abcdefghijklmnopqr", "токен-устройства" }) {
			Map<String, String> p = new LinkedHashMap<String, String>();
			p.put("token", token);
			p.put("lang", "ru");
			VovaHttp.PostPush(url, p);
			Map<String, String> got = AppRun.server().pushes().get(AppRun.server().pushes().size() - 1);
			assertEquals("token=" + token, token, got.get("token"));
			assertEquals("ru", got.get("lang"));
		}
	}
}
