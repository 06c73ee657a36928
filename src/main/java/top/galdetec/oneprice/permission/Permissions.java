/*
 * Holds the permission node strings the plugin checks. The create and convert nodes are built by
 * appending a suffix to the command node, so changing that node also changes both of them.
 */
package top.galdetec.oneprice.permission;

public final class Permissions {
    public static final String COMMAND = "qshoneprice.command";
    public static final String COMMAND_CREATE = COMMAND + ".create";
    public static final String COMMAND_CONVERT = COMMAND + ".convert";
    public static final String PURCHASE = "qshoneprice.purchase";
    public static final String PREVIEW = "qshoneprice.preview";
    public static final String BYPASS_INVENTORY = "qshoneprice.bypass.inventory";
    public static final String BYPASS_CONFIRMATION = "qshoneprice.bypass.confirmation";
    public static final String RELOAD = "qshoneprice.reload";
    public static final String ADMIN = "qshoneprice.admin";

    private Permissions() {
    }
}
