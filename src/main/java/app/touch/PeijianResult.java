/*
 * Stores the detected attachment names as strings and the scope magnification as an int, which
 * stays 0 until set.
 */
package app.touch;

public class PeijianResult{
    public String qiangkou;//枪口
    public String woba;//握把
    public String qiangtuo;//枪托
    /**
     * 倍镜
     */
    public int scope;

    @Override
    public String toString() {
        return "PeijianResult{" +
                "qiangkou='" + qiangkou + '\'' +
                ", woba='" + woba + '\'' +
                ", qiangtuo='" + qiangtuo + '\'' +
                ", scope=" + scope +
                '}';
    }
}
