package com.ralredor.tvcore.net;

/**
 * Reads the data of the first action as an object of the given class. See JsonResponseParser for
 * the envelope.
 */
public class ClassResponseParser<T> extends JsonResponseParser<T> {
    private Class<T> clazz;

    public ClassResponseParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseData(String json, String version) {
        return JsonUtil.fromJson(json, clazz);
    }
}
