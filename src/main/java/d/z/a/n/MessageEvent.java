package d.z.a.n;

/**
 * The app's EventBus message: a type such as "closeAd" or "finishPay", and a code.
 */
public class MessageEvent {
    public String type;
    public int code;

    /**
     * Both values are kept as given, null included.
     */
    public static MessageEvent create(String type, int code) {
        MessageEvent event = new MessageEvent();
        event.type = type;
        event.code = code;
        return event;
    }
}
