package com.norlavex.support.beans;

import com.norlavex.support.utils.FormatUtil;

/**
 * One entry of the area-code list: a region name and its five-digit code, e.g. "00886".
 */
public class AreaCodeInfo {
    private String name;
    private String code;

    public AreaCodeInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** 00886 -> +886. */
    public String getCodeForUI() {
        return "+" + FormatUtil.deleteFrontZero(code);
    }
}
