/*
 * Both methods run on the main thread after a TicketTask finishes.
 */
package ralredor.com.tvqrpolling.ticket;

import ralredor.com.tvqrpolling.model.PollingInfo;

/**
 * 获取轮询信息的监听器
 */
public interface TicketListener {

    void onSuccess(PollingInfo pollingInfo);

    void onFailed();
}
