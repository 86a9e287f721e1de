/* 支付服务的替身（服务不重建，计费替身一律未支付）：取出支付链接携带的订单信息；h5Pay 从不报告已支付。 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String fetchOrderInfoFromH5PayUrl(String url) {
        String query = Uri.parse(url).getQuery();
        return query == null ? "" : query;
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        // Never pays, unlike real Alipay, which runs the payment.
        return new H5PayResultModel(null);
    }
}
