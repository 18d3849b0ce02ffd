/*
 * A message that carries only the label inherited from its base class.
 */
package app.ad.api;

public class EmptyMessage extends BaseMessage {

    public EmptyMessage(String label) {
        super(label);
    }
}
