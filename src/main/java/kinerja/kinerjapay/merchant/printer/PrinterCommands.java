package kinerja.kinerjapay.merchant.printer;

/**
 * ESC/POS commands: ESC a n selects the justification, LF prints and feeds one line.
 */
public class PrinterCommands {
    public static final byte[] FEED_LINE = {10};
    public static final byte[] ESC_ALIGN_LEFT = {0x1b, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {0x1b, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1b, 0x61, 0x02};
}
