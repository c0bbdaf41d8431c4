/*
 * Lets the user compose a status from text and images, with a limit of five images set on the
 * layout, and publish it. Picked images come back through onActivityResult and are handed to
 * ImageDealTheard together with myHandler; its messages add the resulting paths to the image
 * layout. Publishing has two stages. The right button hands the layout's images to the upload
 * queue. Only when the queue reports success with the uploaded URLs does submit build the
 * text-plus-image payload and post it with the user's mobile number. A successful post returns
 * result 888 and closes the screen.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.UploadData;
import com.jalnovel.gxt.request.PublicStateRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.DialogUtil;
import com.jalnovel.gxt.util.UploadImageQueue;
import com.jalnovel.gxt.widget.SelectGetImageTypePopUpWindow;
import com.jalnovel.gxt.widget.imagelayout.ImageLayout;
import com.jalnovel.gxt.widget.imagelayout.OnImageLayoutClickListener;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.Utils;
import x.y.afinal.utils.camerautil.ImageDealTheard;
import x.y.afinal.widget.ToastUtil;

public class PublishStateActivity extends BaseActivity implements
        View.OnClickListener, OnImageLayoutClickListener {
    private Dialog publicDialog;
    private EditText ed_state;
    private ImageView iv_clear_state;
    /**
     * Rebuilt on every submit as one text entry followed by one image entry per uploaded URL, then
     * serialized to JSON as the request's text.
     */
    private List<UploadData> uploadDataList = new ArrayList<UploadData>();
    private ImageLayout imageLayout;
    private SelectGetImageTypePopUpWindow popUpWindow;
    /**
     * Per-image size limit handed to the layout: 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private long imageSize = 5 * 1024 * 1024;
    private int uploadImageCount = 5;
    private Dialog dealImageDialog;
    private UploadImageQueue uploadImageQueue;
    /**
     * Replaced by the list the upload queue reports on success; submit reads it to add the image
     * entries.
     */
    private List<String> uploadImageUrlList = new ArrayList<String>();

    /**
     * Drives the second stage of publishing. The post is only sent from onSuccess, so the body
     * carries uploaded URLs rather than local paths. onFail cancels the publish dialog and nothing
     * is posted.
     */
    private UploadImageQueue.UploadImageQueueStatusListener imageQueueStatusListener = new UploadImageQueue.UploadImageQueueStatusListener() {

        @Override
        public void onSuccess(List<String> imagePicUrl) {
            uploadImageUrlList = imagePicUrl;
            submit(ed_state.getText().toString());
        }

        @Override
        public void onStart() {
            publicDialog.show();

        }

        @Override
        public void onFail() {
            publicDialog.cancel();
        }
    };
    /**
     * A message with what 1 shows the processing dialog. A message with what 2 carries the
     * processed image path in obj. That path is added to the layout only if it is non-null and
     * non-empty, and the dialog is dismissed either way.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int flag = msg.what;
            if (1 == flag) {
                dealImageDialog.show();
            } else if (2 == flag) {
                String imagePath = (String) msg.obj;
                if (imagePath != null && !imagePath.equals("")) {
                    DLog.e(TAG, "imagePath:" + imagePath);
                    imageLayout.addImageItem(imagePath);
                }
                dealImageDialog.dismiss();
            }
        };

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_state);
        init();
        initView();

    }

    private void init() {
        popUpWindow = new SelectGetImageTypePopUpWindow(getActivity());
        publicDialog = DialogUtil.createDialog(getActivity(), "正在发表...");
        uploadImageQueue = new UploadImageQueue(getActivity(),
                imageQueueStatusListener);
        dealImageDialog = DialogUtil.createDialog(getActivity(), "正在处理图片...");

    }

    private void initView() {
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        ed_state = (EditText) findViewById(R.id.ed_state);
        ed_state.addTextChangedListener(textWatcher);
        iv_clear_state = (ImageView) findViewById(R.id.iv_clear_state);
        iv_clear_state.setOnClickListener(this);
        imageLayout = (ImageLayout) findViewById(R.id.imageLyout1);
        imageLayout.setMaxCount(uploadImageCount);
        imageLayout.setMaxSize(imageSize);
        imageLayout.setOnImageLayoutClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.btn_right:
            // The queue is cleared and loaded with the layout's current images before uploading
            // starts; the actual post happens later in imageQueueStatusListener.onSuccess.
            if (verifyInofIsEmpty()) {
                publicDialog.show();
                uploadImageQueue.clear();
                uploadImageQueue.setImagePath(imageLayout.getImageList());
                uploadImageQueue.uploadImageList();
            }

            break;
        case R.id.iv_clear_state:
            ed_state.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed to the pop-up's camera helper along with an ImageDealTheard bound to
        // myHandler, whose what 1 and what 2 messages update this screen.
        popUpWindow.getCameraUtil().getImgPath(requestCode, resultCode, data,
                ImageDealTheard.getImageDealTheard(myHandler));
    }

    /**
     * Returns true when there is something to publish. It is false, with a toast, only when the
     * text is empty and the layout has no images; for example, empty text plus one image still
     * passes.
     */
    private boolean verifyInofIsEmpty() {
        boolean result = true;
        if (ed_state.getText().toString().equals("")
                && imageLayout.getImageList().size() == 0) {
            result = false;
            ToastUtil.showShort(getActivity(), "您还没有输入要发表的内容...");
        }
        return result;
    }

    /**
     * Builds the payload in a fixed order: the text entry first, added even when the text is
     * empty, then one image entry per URL. For example, text "hi" with two URLs gives three
     * entries.
     */
    private void submit(String text) {
        uploadDataList.clear();
        UploadData textData = new UploadData();
        textData.setType("text");
        textData.setData(text);
        uploadDataList.add(textData);
        for (int i = 0; i < uploadImageUrlList.size(); i++) {
            UploadData imageData = new UploadData();
            imageData.setType("image");
            imageData.setData(uploadImageUrlList.get(i));
            uploadDataList.add(imageData);
        }
        publicStateRequest(text);

    }

    private void publicStateRequest(String text) {
        PublicStateRequest request = new PublicStateRequest(getActivity());
        request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
                .getUser().getMobileNumber());
        request.setText(UploadData.covertToJson(uploadDataList));
        request.initEntity();
        request.setOnReceiveDataListener(new OnReceiveDataListener() {
            @Override
            public void onReceive(Object... t) {
                // The first argument is unboxed as the result code. Only 1 counts as success,
                // which sets result 888 and finishes. The publish dialog is dismissed in every
                // case.
                Integer result = (Integer) t[0];
                if (result == 1) {
                    ToastUtil.showShort(getActivity(), "成功发表...");
                    Intent intent = new Intent(getActivity(),
                            MomentsActivity.class);
                    setResult(888, intent);
                    finish();
                }
                publicDialog.dismiss();
            }
        });
        request.post();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Only warns when the length equals exactly 400; this watcher does not trim or block
            // input.
            if (ed_state.getText().toString().length() == 400) {
                ToastUtil.showShort(getActivity(), "您已经输入了400个字,不能再输入...");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClickAdd() {
        popUpWindow.showAtLocation(ed_state, Gravity.CENTER, 0, 0);
        Utils.hideSoftInput(getActivity());
    }
}
