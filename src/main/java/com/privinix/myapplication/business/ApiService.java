/*
 * Sends POST requests with form parameters to a remote server through OkGo. addUserInfo and
 * shareFrom first check connectivity and, with no network, only show a long toast, so the caller's
 * callback is never invoked. CommitMac posts without that check and discards the response.
 */
package com.privinix.myapplication.business;

import android.content.Context;
import android.widget.Toast;

import com.privinix.myapplication.util.NetWorkState;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ApiService {

    public static void addUserInfo(Context context, String RoadCode, String ProductName, String Mac, String Ip, Callback stringCallback) {
        if (!NetWorkState.isNetworkConnected(context)) {
            // 没有网络连接
            Toast.makeText(context, "当前无网络连接，请检查网络", Toast.LENGTH_LONG).show();
        }else{
            // Each argument is sent as a form parameter under the name shown; the response goes to
            // the caller's callback.
            OkGo.post("http://www.app.example/attachment/app/userinfo/userinfoadd.php").params("RoadCode", RoadCode).params("ProductName", ProductName).params("Mac", Mac).params("Ip", Ip).execute(stringCallback);
        }
    }

    public static void shareFrom(Context context, String Mac, String id, Callback stringCallback) {
        if(!NetWorkState.isNetworkConnected(context)){
            // 没有网络连接
            Toast.makeText(context,"当前无网络连接，请检查网络",Toast.LENGTH_LONG).show();
        }else{
            OkGo.post("http://www.app.example/attachment/app/Share/ShareWrite.php").params("mac", Mac).params("id",id).execute(stringCallback);
        }
    }

    public static void CommitMac(String Mac) {
        OkGo.post("http://www.app.example/attachment/app/Share/CommitMac.php")
                .params("mac",Mac).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
    }
}
