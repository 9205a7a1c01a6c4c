// Stand-in for the Alipay payment SDK (not served; billing): no payment is made, every order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    // resultStatus of an order that was not paid (the user left the payment)
    public static final String UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", UNPAID);
        return result;
    }
}
