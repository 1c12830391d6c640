/*
 * Immutable event value carrying a single checked flag, fixed at construction.
 */
package nl.gardabex.utils;

public class AvoidEvent {

	public final boolean mChecked;

    public AvoidEvent(boolean checked) {
        mChecked = checked;
    }
}
