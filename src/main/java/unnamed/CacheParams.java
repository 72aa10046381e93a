/*
 * Keeps the heap share given to the image memory cache and converts it to kilobytes: 0.1 of a 256
 * MB maximum heap is 26214 KB.
 */
package unnamed;

/** ImageLoader的内存缓存参数 */
public class CacheParams {
    float memoryCacheFraction = 0.1f;

    /** 内存缓存占最大堆内存的比例 */
    public void setMemoryCacheFraction(float fraction) {
        memoryCacheFraction = fraction;
    }

    /** 内存缓存大小, 以KB计 */
    int memoryCacheSizeKb() {
        return Math.round(memoryCacheFraction * Runtime.getRuntime().maxMemory() / 1024);
    }
}
