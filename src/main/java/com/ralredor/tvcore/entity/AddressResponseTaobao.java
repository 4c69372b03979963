package com.ralredor.tvcore.entity;

/**
 * IP lookup answer: {"code":0,"data":{...}}
 */
public class AddressResponseTaobao {
    private CountryDataEntity data;

    public CountryDataEntity getData() {
        return data;
    }

    public void setData(CountryDataEntity data) {
        this.data = data;
    }
}
