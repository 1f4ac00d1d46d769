/*
 * RBOP "common:cdnSmartLink:config": the CDN smart-link switch, its timeouts, retries and the codes
 * that count as an answer.
 */
package com.fenletra.common.model.entity;

import java.util.Arrays;
import java.util.List;

public final class CSLConfig {
    private boolean enable;
    private String deviceType = "Android";
    private int ctuFailedCd = 60;
    private List<Integer> validHttpCodes = Arrays.asList(200, 206, 404);
    private double minFetchTimeout = 4.0;
    private int maxRetryTimes = 1;
    private double retryRspTimeFactor = 0.5;

    public boolean getEnable() {
        return enable;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getCtuFailedCd() {
        return ctuFailedCd;
    }

    public List<Integer> getValidHttpCodes() {
        return validHttpCodes;
    }

    public double getMinFetchTimeout() {
        return minFetchTimeout;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public double getRetryRspTimeFactor() {
        return retryRspTimeFactor;
    }
}
