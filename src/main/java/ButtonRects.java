/**
 * Touch areas on the 240x320 screen, each {x, y, width, height}. ShopScreen uses 1 right, 2 up,
 * 3 left, 4 down, 5 back and 6 confirm; the other panels 11 up, 12 down, 13 left, 14 right,
 * 15 fire and 16 back. Both groups lie in the same places: the arrows at the screen's edges,
 * back over the shop's back button (fanhui.png, 20x20) and fire in the bottom left corner.
 */
public final class ButtonRects {
    /**
     * NONE is off the screen and zero in size, so no tap ever falls in it; entries 0 and 7 to 10
     * use it.
     */
    private static final int[] NONE = {-100, -100, 0, 0};
    private static final int[] UP = {80, 0, 80, 24};
    private static final int[] DOWN = {80, 296, 80, 24};
    private static final int[] LEFT = {0, 120, 30, 80};
    private static final int[] RIGHT = {210, 120, 30, 80};
    private static final int[] FIRE = {0, 275, 40, 20};
    private static final int[] BACK = {220, 275, 20, 20};

    static final int[][] rects = {NONE, RIGHT, UP, LEFT, DOWN, BACK, FIRE, NONE, NONE, NONE, NONE,
            UP, DOWN, LEFT, RIGHT, FIRE, BACK};
    /**
     * bounds is the same array as rects, so a change made through one shows in the other.
     */
    static final int[][] bounds = rects;
}
