/*
 * Height of a parabola at x; with half 100, top 50 and x 50 it returns 37.5.
 */
package unnamed;

/** 图标飞行路径的抛物线 */
public class CurveUtil {

    /**
     * 顶点在x=0处高为top, 在x=±half处回到0: top * (1 - x²/half²)
     */
    public static float calculateY(float half, float top, float x) {
        return top * (1 - x * x / (half * half));
    }
}
