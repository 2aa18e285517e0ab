/*
 * Holds a raw XML reply and lazily parses it with SAX the first time any return field is read. An
 * inner handler collects each element's text into the shared builder. It stores ReturnCode,
 * ReturnValue and ReturnMsg, then forwards every event to the overridable hook methods, so
 * subclasses can pick out further elements in the same pass. isOK reads the code through this lazy
 * path.
 */
package com.telvebex.menu.common;

import com.telvebex.common.utility.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseBase {

    /**
     * Set before parsing starts, so a parse that throws is not retried. Fields set before the
     * failure keep their values and the rest stay null.
     */
    private boolean isParsed;
    private String returnCode;
    private String returnValue;
    private String returnMsg;

    protected String xmlData;
    /**
     * Holds the text of the element currently being read. It is created at document start and
     * cleared at every element start, and subclass hooks may read it.
     */
    protected StringBuilder builder;

    public ResponseBase(String xmlData) {
        super();
        this.xmlData = xmlData;
    }

    public String getReturnCode() {
        startParse();

        return returnCode;
    }

    public String getReturnValue() {
        startParse();

        return returnValue;
    }

    public String getReturnMsg() {
        startParse();

        return returnMsg;
    }


    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public boolean isOK() {
        String code = getReturnCode();

        // True only when ReturnCode is exactly "0". A missing code, an empty xmlData or a code of
        // "00" all give false.
        return code != null && code.equals("0");
    }

    private void startParse() {
        if (isParsed) {
            return;
        }

        // With empty data the flag stays unset, so every getter checks again and returns the
        // fields as they are: null unless a setter was called.
        if (StringUtils.isEmptyString(xmlData)) {
            return;
        }

        isParsed = true;

        try {
            // 获取得到sax解析器的工厂的实例
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // 禁止加载外部实体
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (Exception e) {
                // 解析器不支持该特性时忽略
            }
            try {
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // 解析器不支持该特性时忽略
            }
            //由SAXParserFactory创建一个SAXParser解析器的示例；
            SAXParser parser = factory.newSAXParser();

            // 创建一个输入流,将结果xml数据转换成输入流

            InputStream in = new ByteArrayInputStream(xmlData.getBytes());
            MyHandler handler = new MyHandler();

            //解析器调用parse（）方法，参数分别为要解析的xml和Handler的对象。
            parser.parse(in, handler);

        } catch (Exception e) {
            // Parse errors are only printed; getters then return whatever was captured before the
            // error.
            e.printStackTrace();
        }

    }

    /**
     * The hooks run after the base handler's own work, so in endElement1 the builder still holds
     * the element's text.
     */
    public void startDocument1() {
        // Nothing to do in base
    }

    public void startElement1(String uri, String localName, String qName,
                              Attributes attributes) {
        // Nothing to do in base
    }

    public void characters1(char[] ch, int start, int length) {
        // Nothing to do in base
    }

    public void endElement1(String uri, String localName, String qName) {
        // Nothing to do in base
    }

    private class MyHandler extends DefaultHandler {

        public MyHandler() {
            super();
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

            builder = new StringBuilder();
            startDocument1();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // Clearing here means a parent element's text holds only what follows its last child's
            // start tag.
            builder.setLength(0);

            startElement1(uri, localName, qName, attributes);
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);

            builder.append(ch, start, length);
            characters1(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);

            // Elements are matched by local name, which the namespace-aware factory fills in. For
            // example, <ReturnCode>0</ReturnCode> stores "0".
            if (localName.equals("ReturnCode")) {
                setReturnCode(builder.toString());
            } else if (localName.equals("ReturnValue")) {
                setReturnValue(builder.toString());
            } else if (localName.equals("ReturnMsg")) {
                setReturnMsg(builder.toString());
            }

            endElement1(uri, localName, qName);
        }

    }


}
