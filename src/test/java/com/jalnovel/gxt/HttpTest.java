package com.jalnovel.gxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.request.BaseRequest;
import com.jalnovel.gxt.request.SignatureRequest;
import com.jalnovel.gxt.util.UploadImageQueue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x.y.afinal.FinalHttp;
import x.y.afinal.app.BaseApplication;
import x.y.afinal.http.AjaxCallBack;

/** Issue 2: the afinal layer under the request classes, against the stand-in server. */
public class HttpTest extends AppTest {
	private static final String FILES = "http://www.files.example:8080/m/filei/readFileClient.do?url=";

	@Test
	public void postReachesServerAndReplyReachesListener() throws Exception {
		String phone = newPhone();
		post("useri/register.do", "mobileNumber", phone, "password", "pw1");
		final boolean[] replied = {false};
		SignatureRequest request = new SignatureRequest(app());
		request.setMobileNumber(phone);
		request.setSignature("好好学习");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				replied[0] = true;
			}
		});
		request.post();
		waitFor(() -> replied[0]);
		assertTrue(post("useri/loginD.do", "mobileNumber", phone, "password", "pw1", "did", "device1").contains("好好学习"));
	}

	@Test
	public void unreachableServerGivesErrorNo0() {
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
		assertEquals("由于网络原因无法链接到服务器...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadThenFetchGivesSameBytes() throws Exception {
		List<byte[]> files = Arrays.asList("first picture".getBytes("UTF-8"), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2});
		List<String> paths = new ArrayList<String>();
		for (byte[] bytes : files) {
			File f = File.createTempFile("upload", ".png");
			Files.write(f.toPath(), bytes);
			paths.add(f.getPath());
		}
		final List<String> names = new ArrayList<String>();
		UploadImageQueue queue = new UploadImageQueue(app(), new UploadImageQueue.UploadImageQueueStatusListener() {
			public void onStart() {
			}

			public void onFail() {
			}

			public void onSuccess(List<String> imageUrls) {
				names.addAll(imageUrls);
			}
		});
		queue.setImagePath(paths);
		queue.uploadImageList();
		waitFor(() -> names.size() == 2);
		for (int i = 0; i < 2; i++) {
			final File[] got = {null};
			File target = File.createTempFile("download", ".png");
			new FinalHttp().download(FILES + names.get(i), target.getPath(), new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File f) {
					got[0] = f;
				}
			});
			waitFor(() -> got[0] != null);
			assertArrayEquals(files.get(i), Files.readAllBytes(got[0].toPath()));
		}
	}

	@Test
	public void finalBitmapShowsServedImage() {
		ImageView view = new ImageView(app());
		BaseApplication.getBitmapInstance(app()).display(view, FILES + "avatar.png");
		waitFor(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 48;
		});
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(0xFF9E9E9E, shown.getPixel(10, 10));
	}
}
