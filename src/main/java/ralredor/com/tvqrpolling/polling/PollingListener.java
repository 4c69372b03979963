package ralredor.com.tvqrpolling.polling;

/**
 * 轮询状态的监听器
 */
public interface PollingListener {

    /**
     * 轮询返回结果
     */
    void onResult(Object data);

    /**
     * 轮询ticket过期
     */
    void onExpired();

    /**
     * 轮询失败
     */
    void onFailed();
}
