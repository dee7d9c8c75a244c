/*
 * Holds the outcome of an operation: a fixed success flag, the placement and the original object,
 * plus a result value attached after construction.
 */
package p.haeg.adnetwork;

public class AdResult2 {

    public final boolean success;
    /**
     * The only mutable field: it stays null until setValue is called.
     */
    public Object value;
    public final Object original;
    public final PlayerType placement;

    public AdResult2(boolean success, PlayerType placement, Object original) {
        this.success = success;
        this.placement = placement;
        this.original = original;
    }

    public Object getOriginal() {
        return original;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSuccess() {
        return success;
    }

}
