package d.z.a.n;

/**
 * Posted on the EventBus when a payment ends; type "success" when it was paid.
 */
public class PayResultEvent {
    public String type;

    /**
     * PayProcessor posts "success" or "fail".
     */
    public PayResultEvent(String type) {
        this.type = type;
    }
}
