// Stand-in for the China Mobile MM billing SDK: only getReason is called; nothing here places an order, so no code it describes ever means paid.
package mm.purchasesdk;

public class Purchase {

    private Purchase() {
    }

    /** Readable text for a result code, as the listener receives it. */
    public static String getReason(int code) {
        switch (code) {
            case 101:
                return "已购买 (" + code + ")";
            case 102:
            case 104:
                return "订购成功 (" + code + ")";
            default:
                return "未付款：MM 计费替身不受理订购 (" + code + ")";
        }
    }
}
