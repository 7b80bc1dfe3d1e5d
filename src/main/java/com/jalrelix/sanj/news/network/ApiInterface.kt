/*
 * Declares the news backend's HTTP endpoints as a Retrofit service interface. Each method only
 * describes a request and returns a Call that has not run yet, whose body is converted into the
 * listed response model. Paged lists take a page query parameter, and detail or filtered lists put
 * the numeric id into the URL path. The returned Call is meant for something like
 * RestClient.executeRequest, which enqueues it.
 */
package com.jalrelix.sanj.news.network

import com.jalrelix.sanj.news.model.block.BlockDetailResponse
import com.jalrelix.sanj.news.model.block.BlockResponse
import com.jalrelix.sanj.news.model.category.CategoryResponse
import com.jalrelix.sanj.news.model.city.CityResponse
import com.jalrelix.sanj.news.model.ePaper.EPaperResponse
import com.jalrelix.sanj.news.model.home.HomePageNewResponse
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsByCityResponse
import com.jalrelix.sanj.news.model.news.NewsDetailResponse
import com.jalrelix.sanj.news.model.shortNews.ShortNewsResponse
import com.jalrelix.sanj.news.model.token.TokenModel

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface {

    /**
     * The page number goes out as a query, e.g. page 3 gives api/home?page=3; the videos and
     * short-news lists below page the same way.
     */
    @GET("api/home")
    fun getHomePageNews(@Query("page") page: Int): Call<HomePageNewResponse>

    @GET("api/videos")
    fun getVideosList(@Query("page") page: Int): Call<NewsByCategoryResponse>

    @GET("api/get-short-news")
    fun getShortNews(@Query("page") page: Int): Call<ShortNewsResponse>

    @GET("api/categories")
    fun getCategoryList(): Call<CategoryResponse>

    @GET("api/cities")
    fun getCityList(): Call<CityResponse>

    @GET("api/blocks")
    fun getBlockList(): Call<BlockResponse>

    /**
     * The date string is sent exactly as given; its format is not checked here.
     */
    @GET("api/epaper")
    fun getEPaperList(@Query("date") date: String): Call<EPaperResponse>

    @GET("api/news/{id}/detail")
    fun getNewsDetail(@Path("id") id: Int): Call<NewsDetailResponse>

    /**
     * The id fills the {id} segment and page is appended, e.g. id 5 and page 2 give
     * api/category/5/news?page=2.
     */
    @GET("api/category/{id}/news")
    fun getNewsByCategory(@Path("id") id: Int, @Query("page") page: Int): Call<NewsByCategoryResponse>

    @GET("api/city/{id}/news")
    fun getNewsByCity(@Path("id") id: Int, @Query("page") page: Int): Call<NewsByCityResponse>

    @GET("api/block/{id}/detail")
    fun getBlockDetail(@Path("id") id: Int): Call<BlockDetailResponse>

    /**
     * Both values go in a form-encoded POST body, and Retrofit leaves out a field whose value is
     * null.
     */
    @FormUrlEncoded
    @POST("api/store-fcm-token")
    fun registerFCMToken(@Field("fcm_token") token: String?, @Field("device_id") deviceID: String?): Call<TokenModel>?

}
