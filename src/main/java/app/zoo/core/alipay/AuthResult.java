package app.zoo.core.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of an Alipay authorization: resultStatus "9000" with resultCode "200" means granted.
 */
public class AuthResult {
    private String resultStatus = "";
    private String resultCode = "";

    /** With removeBrackets, values given as "{...}" lose their braces. */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // With no raw result both fields stay empty strings.
        if (rawResult == null) {
            return;
        }
        PayResult status = new PayResult(rawResult, removeBrackets);
        resultStatus = status.getResultStatus();
        // The result text is &-separated key=value pairs, and result_code may be quoted, so
        // result_code="200" gives 200.
        for (String part : TextUtils.split(status.getResult(), "&")) {
            if (part.startsWith("result_code=")) {
                resultCode = part.substring("result_code=".length()).replace("\"", "");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
