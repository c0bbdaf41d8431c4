/*
 * Sends a phone number and password to the registration endpoint. When the server answers with
 * status 1, it turns the returned JSON into a User and stores it in shared preferences, the client
 * config and a per-user contact database, then notifies the UI and starts the background service.
 * Callers set the phone and password before the request is posted, because initEntity copies them
 * into params. Any other status only shows the server message as a short toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import org.elderen.client.ConfigSharedPreference;
import org.elderen.client.ServiceManager;

import x.y.afinal.app.Configure;
import x.y.afinal.utils.Utils;
import x.y.afinal.widget.ToastUtil;

public class RegisterRequest extends BaseRequest {
    private static final String KEY_PHONE = "mobileNumber";
    private static final String KEY_PASSWORD = "password";
    private String password = "";
    private String phone = "";
    private String verifyCode = "";
    private ContactDBHelper contactDBHelper;

    public RegisterRequest(Context context) {
        super(context);
        setUrl("http://www.server.example:8080/m/useri/register.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        // Both values default to empty strings, so a field that was never set is sent as an empty
        // value rather than left out.
        params.put(KEY_PHONE, getPhone());
        params.put(KEY_PASSWORD, getPassword());
    }

    private OnRequestListener onRequestListener = new OnRequestListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long count, long current) {

        }

        @Override
        public void onSuccess(String data, String msg, int status) {
            try {
                // The steps run in a fixed order: the user is saved, then the config entries are
                // written, then the database, and only after that is the UI told and the service
                // started. An exception thrown in any step is printed and skips every later step.
                if (status == 1) {
                    User u = JSON.parseObject(data, User.class);
                    saveUserData(u);
                    // The client config gets the user id as its password and "<id>.<deviceId>" as
                    // its user name, so id 42 gives a name such as 42.<deviceId>.
                    ConfigSharedPreference.setPassword(getContext(), u.getId());
                    ConfigSharedPreference.setUserName(getContext(), u.getId() + "."
                            + Utils.getDeviceId(getContext()));

                    // The database helper and the global Configure.dbName are both keyed by the
                    // user id. delUser is called before registerUser, which writes the id, the
                    // short URL and the real name.
                    contactDBHelper = new ContactDBHelper(getContext(), u.getId());
                    Configure.dbName = u.getId();
                    contactDBHelper.delUser();
                    contactDBHelper.registerUser(u.getId(), u.getLinks().getShortUrl(),
                            u.getRealName());


                    sendDataToUI(status);
                    ServiceManager serviceManager = new ServiceManager(getContext());
                    serviceManager.startService();
                } else {
                    ToastUtil.showShort(getContext(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
        }
    };

    private void saveUserData(User user) {
        UserSharedPreference.getInstance(getContext()).saveUser(user);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


}
