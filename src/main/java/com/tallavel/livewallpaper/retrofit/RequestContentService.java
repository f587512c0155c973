package com.tallavel.livewallpaper.retrofit;

import com.tallavel.livewallpaper.entity.GitVideoEntity;
import com.tallavel.livewallpaper.entity.NetVideoEntity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 壁纸接口
 */
public interface RequestContentService {

    /**
     * 按完整地址请求分类json
     */
    @GET
    Call<GitVideoEntity> reqGet(@Url String url);

    /**
     * 旧接口：按分类、排序分页取视频
     */
    @GET("video/list")
    Call<NetVideoEntity> contentGetCall(@Query("category") int category, @Query("sort") int sort, @Query("count") int count);
}
