package com.ixraren.ottplayer.utils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX解析基类：每个开始标签交给onStartTag，结束标签连同其文本交给onTagText，
 * result为getResult()返回的对象
 */
public abstract class XmlParser {

    public abstract Object getResult();

    public abstract void onStartTag(String startTag, Object result, Attributes attributes);

    public abstract void onTagText(String tagName, String tagText, Object result);

    public Object parseXml(String xml) throws IOException {
        final Object result = getResult();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                private StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    text.setLength(0);
                    onStartTag(qName, result, attributes);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    onTagText(qName, text.length() == 0 ? null : text.toString(), result);
                    text.setLength(0);
                }
            });
        } catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException(e);
        }
        return result;
    }
}
