package com.melvivan.utman.beans;

/**
 * A shared mapping's exchange code and the image of its QR code.
 */
public class ExchangeCodeBean {
    private String codeImageUrl;
    private String exchangeCode;

    public String getCodeImageUrl() {
        return codeImageUrl;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }
}
