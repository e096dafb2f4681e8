// Stand-in for the StandOut library's window flags (bits a StandOutWindow returns from getFlags).
package wei.mark.standout.constants;

public class StandOutFlags {
    // Dragging the window's body moves the window.
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    // A moved window stays inside the screen.
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;
    // No focus highlight (the stand-in draws none anyway).
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 2;
}
