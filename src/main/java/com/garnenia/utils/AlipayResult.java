package com.garnenia.utils;

import java.util.Map;

/**
 * The result map that Alipay's PayTask.payV2 hands back: its status code, result text and memo.
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key absent from the map leaves its field null; a null map throws NullPointerException.
     */
    public AlipayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
