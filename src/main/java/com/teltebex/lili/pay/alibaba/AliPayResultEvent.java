package com.teltebex.lili.pay.alibaba;

/**
 * An Alipay answer, parsed from the SDK's "resultStatus={..};memo={..};result={..}" string.
 * getResultStatus(): "9000" paid, "8000" being confirmed, anything else failed or cancelled.
 */
public class AliPayResultEvent {
    private String resultStatus = "";
    private String result = "";

    public AliPayResultEvent(String rawResult) {
        if (rawResult == null) return;
        resultStatus = field(rawResult, "resultStatus", false);
        result = field(rawResult, "result", true);
    }

    /** The text between "key={" and its closing "}" (the last "}" for the result, which may hold braces). */
    private static String field(String raw, String key, boolean toLast) {
        String open = key + "={";
        int from = raw.startsWith(open) ? 0 : raw.indexOf(";" + open);
        if (from < 0) return "";
        if (from > 0) from++;
        from += open.length();
        int to = toLast ? raw.lastIndexOf('}') : raw.indexOf('}', from);
        return to < from ? "" : raw.substring(from, to);
    }

    public String getResultStatus() { return resultStatus; }

    public String getResult() { return result; }
}
