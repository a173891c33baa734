/*
 * Stand-in for the platform SDK's call result (the maker's SDK can't be had; its servers and web
 * views are not rebuilt). The other stand-ins answer with success for what they hold and a failure
 * otherwise.
 */
package com.zalvovan;

public class Result {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = -1;

    private final String domain;
    private final int code;
    private final int detailCode;
    private final String message;

    public Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public static Result success(String domain) {
        return new Result(domain, CODE_SUCCESS, 0, "SUCCESS");
    }

    public static Result failure(String domain, String message) {
        return new Result(domain, CODE_FAILURE, 0, message);
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }
}
