package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;

import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.request.BaseRequest;

import org.junit.Test;

/** Issue 2: the afinal layer under the request classes: a server it cannot reach is error 0, which the app tells the user. */
public class HttpTest extends AppTest {
	@Test
	public void unreachableServerGivesErrorNo0() {
		// -1 means no callback yet. It cannot be 0, since 0 is the error number being awaited.
		final int[] error = {-1};
		BaseRequest request = new BaseRequest(app()) {
			{
				// the host resolves to this machine, where nothing listens on this port
				setUrl("http://www.server.example:8081/m/useri/loginD.do");
				setOnRequestListener(new OnRequestListener() {
					public void onSuccess(String data, String msg, int status) {
					}

					public void onStart() {
					}

					public void onLoading(long count, long current) {
					}

					public void onError(int errorNo, String strMsg) {
						error[0] = errorNo;
					}
				});
			}
		};
		request.initEntity();
		request.post();
		waitFor(() -> error[0] != -1);
		assertEquals(0, error[0]);
		// Error 0 also shows the network toast to the user.
		assertEquals("由于网络原因无法链接到服务器...", toast());
	}
}
