package unnamed;

/**
 * 响应状态接口
 */
public interface IStatus {
    /**
     * @return 状态行里的描述, 如 "200 OK"
     */
    String getDescription();
}
