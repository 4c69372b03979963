package textutil;

import com.ixraren.protocols.utils.LogUtils;

/**
 * 拼接字符串和日志的工具
 */
public class LogTextBuilder {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * 按顺序拼接，null拼为"null"
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * 以tag输出 text + value
     */
    public static void log(CharSequence text, Object value, String tag) {
        LogUtils.d(tag, text + String.valueOf(value));
    }
}
