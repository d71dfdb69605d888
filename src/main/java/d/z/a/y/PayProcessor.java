package d.z.a.y;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import app.zoo.core.alipay.PayResult;
import d.z.a.n.PayResultEvent;

/**
 * Reads an Alipay payment answer and tells the app: PayResultEvent "success" when paid, "fail"
 * otherwise.
 */
public class PayProcessor {
    private final Map<String, String> rawResult;
    private PayResult payResult;

    public PayProcessor(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Must run before notifyResult; without it the result counts as not paid.
     */
    public void parseResult() {
        payResult = new PayResult(rawResult, true);
    }

    public void notifyResult() {
        // Only resultStatus "9000" counts as paid; any other status, or none, posts "fail".
        boolean paid = payResult != null && "9000".equals(payResult.getResultStatus());
        EventBus.getDefault().post(new PayResultEvent(paid ? "success" : "fail"));
    }
}
