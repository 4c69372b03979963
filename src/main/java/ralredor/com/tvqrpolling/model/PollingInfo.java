/*
 * Plain holder that TicketTask fills from the data object of a ticket reply; any field absent
 * there stays null, or 0 for pollingTime.
 */
package ralredor.com.tvqrpolling.model;

/**
 * 轮询信息
 */
public class PollingInfo {

    /**
     * 轮询ticket
     */
    private String ticket;

    /**
     * 轮询url
     */
    private String url;

    /**
     * 轮询时间
     */
    private int pollingTime;

    /**
     * Copied from the "code" string of that data object, which is separate from the reply's
     * errCode.
     */
    private String code;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPollingTime() {
        return pollingTime;
    }

    public void setPollingTime(int pollingTime) {
        this.pollingTime = pollingTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
