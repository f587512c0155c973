/*
 * Builds a single Retrofit client whose base URL comes from the wallpaper.server.url system
 * property, with a fixed default, and hands out calls from RequestContentService. getGitCall
 * fetches one JSON file under that base. getCall and getnextCall page through the rows of array,
 * and cleanPage resets the shared page index.
 */
package com.tallavel.livewallpaper.retrofit;

import android.util.Log;

import com.tallavel.livewallpaper.entity.GitVideoEntity;
import com.tallavel.livewallpaper.entity.NetVideoEntity;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CatRetrofitUtils {

    private static CatRetrofitUtils instance ;
    private RequestContentService repo;

    private static final String BASE_API_URL = "http://203.0.113.10:9080/wallpaper/api/";

    private static final String BASE_API_URL2 = System.getProperty("wallpaper.server.url", "https://raw.githubusercontent.com/");

    private Retrofit retrofit;
    /**
     * Index into array of the last row requested; it is static, so every caller shares one paging
     * position.
     */
    private static int page = 0;

    private CatRetrofitUtils() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i("RetrofitLog","retrofitBack = "+message);
            }
        });
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_API_URL2)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        repo = retrofit.create(RequestContentService.class);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static CatRetrofitUtils getInstance(){
        if(instance ==  null){
            instance = new CatRetrofitUtils();
        }
        return instance;
    }

    public Call<GitVideoEntity> getGitCall(){
        String url = BASE_API_URL2+"example-user/LiveWallpaper/master/wallaper.json";
        return repo.reqGet(url);
    }

    public Call<NetVideoEntity> getCall() {
        // Always requests the first row with 12 as the third argument, without moving page.
        return repo.contentGetCall(array[0][0], array[0][1], 12);
    }

    public void cleanPage() {
        page = 0;
    }

    /**
     * Example: after cleanPage, three calls return rows 1, 2 and 3 with 18 each; the fourth finds
     * page 4 equal to array.length, steps back to 3 and returns null, so callers must check for
     * null.
     */
    public Call<NetVideoEntity> getnextCall() {
        page ++;
        if (page < array.length) {
            Log.i("molu--","page"+page);
            return repo.contentGetCall(array[page][0], array[page][1], 18);
        }
        page--;
        return null;
    }

    private static int[][] array = {
            {1,2},
            {1,1},
            {2,2},
            {3,1},
    };

}
