package com.ralredor.tvcore.net;

import okhttp3.Response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.ralredor.appengine.net.ParseException2;
import com.ralredor.appengine.net.ResponseParser;

import java.io.IOException;

/**
 * Parses the whole response body as one protobuf message.
 */
public class ProtobufResponseParser<T> implements ResponseParser<T> {
    private Parser<T> parser;

    public ProtobufResponseParser(Parser<T> parser) {
        this.parser = parser;
    }

    @Override
    public T parse(Response response) throws IOException, ParseException2 {
        try {
            return parser.parseFrom(response.body().bytes());
        } catch (InvalidProtocolBufferException e) {
            throw new ParseException2(e);
        }
    }
}
