package com.tallavel.livewallpaper.entity;

/**
 * 旧接口(BASE_API_URL)的返回数据，只被CatRetrofitUtils.getCall()引用，没有字段被读取
 */
public class NetVideoEntity {
}
