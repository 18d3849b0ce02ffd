/*
 * Loads the localized message bundle, by fixed base name, for dialog labels and texts.
 */
package app.purchase.client;

import java.util.ResourceBundle;

public final class Messages
{
    public static final ResourceBundle getBundle()
    {
        return ResourceBundle.getBundle("net.fet.android.licensing.smart.messages");
    }
}
