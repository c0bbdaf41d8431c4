/*
 * Launches the system camera or gallery for a result and later passes the returned image URI to an
 * ImageDealTheard. The camera path needs openCamera and getImgPath on the same instance, because
 * the camera writes to a URI that only this object keeps; the album path takes its URI from the
 * result Intent instead.
 */
package x.y.afinal.utils.camerautil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 通过系统相机拍照或从相册选择图片；结果在Activity的onActivityResult里交给getImgPath处理
 */
public class CameraUtil {

	/**
	 * These request codes must reach getImgPath unchanged from the Activity's onActivityResult for
	 * either branch to run.
	 */
	public static final int REQUEST_CAMERA = 3021;
	public static final int REQUEST_ALBUM = 3022;

	private Activity mActivity;
	/** 拍照保存的位置 */
	private Uri cameraUri;

	public CameraUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 应用只以true调用：图片总是缩小后再交给调用者
	 */
	public void setCut(boolean isCut) {
	}

	public void openCamera() {
		// Inserting an empty MediaStore row creates the destination URI that the camera writes
		// into, so the camera result needs no data Intent.
		cameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * 处理拍照或相册的结果：图片在imageDealTheard里处理，处理后的路径通过它的Handler发出；
	 * 其他请求的结果和取消的结果不处理
	 */
	public void getImgPath(int requestCode, int resultCode, Intent data, ImageDealTheard imageDealTheard) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			imageDealTheard.deal(mActivity, cameraUri);
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			imageDealTheard.deal(mActivity, data.getData());
		}
	}
}
