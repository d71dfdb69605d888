/*
 * Turns the key/value map returned by an Alipay payment call into three strings; keys other than
 * resultStatus, result and memo are ignored, and a null map or a missing key leaves that field as
 * "".
 */
package app.zoo.core.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of an Alipay payment (PayTask.payV2): resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(Map<String, String> rawResult) {
        // Keeps values exactly as given; braces are only stripped with the two-argument form.
        this(rawResult, false);
    }

    /** With removeBrackets, values given as "{...}" lose their braces. */
    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            String value = rawResult.get(key);
            // Only a value that both starts with "{" and ends with "}" is stripped, so "{abc}"
            // becomes "abc" while "{abc" stays unchanged.
            if (removeBrackets && value != null && value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = value;
            } else if (TextUtils.equals(key, "result")) {
                result = value;
            } else if (TextUtils.equals(key, "memo")) {
                memo = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultMemo() {
        return memo;
    }
}
