package app.touch;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.beans.KeysMapUploadOssTokenBean;
import com.melvivan.utman.beans.ExchangeCodeBean;
import com.melvivan.utman.beans.ExchangeDataResultBean;
import com.melvivan.utman.beans.FourSupBean;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.ModelStrategy;
import com.melvivan.utman.beans.MultiPkgInfo;
import com.melvivan.utman.beans.QrcodeUrlBean;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.beans.ads.AdsBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app server's API, relative to ServerConfig.apiBaseUrl. Every answer is an HjNetData
 * envelope.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("user/mobile/send-sms")
    Observable<HjNetData> sendSms(@Field("mobile") String mobile, @Field("type") int type,
                                  @Field("country_code") int countryCode);

    @FormUrlEncoded
    @POST("user/mobile/register")
    Observable<HjNetData<RegisterUserBean>> registerByPhone(@Field("mobile") String mobile, @Field("password") String password,
                                                            @Field("sms_code") String smsCode, @Field("country_code") int countryCode);

    @FormUrlEncoded
    @POST("user/mobile/forgot")
    Observable<HjNetData<RegisterUserBean>> resetPassword(@Field("mobile") String mobile, @Field("password") String password,
                                                          @Field("sms_code") String smsCode, @Field("country_code") int countryCode);

    @FormUrlEncoded
    @POST("user/mobile/login")
    Observable<HjNetData<RegisterUserBean>> signInWithPassword(@Field("mobile") String mobile, @Field("password") String password,
                                                               @Field("country_code") int countryCode);

    @FormUrlEncoded
    @POST("user/mobile/modify-password")
    Observable<HjNetData<RegisterUserBean>> modifyPassword(@Field("old_password") String oldPassword, @Field("password") String password,
                                                           @Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("user/update-nickname")
    Observable<HjNetData<RegisterUserBean>> updateNickname(@Field("nickname") String nickname, @Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("auth/token/get-oss-config-authorization")
    Observable<HjNetData<KeysMapUploadOssTokenBean>> getUploadToken(@Field("uid") String uid, @Field("platform") String platform,
                                                                   @Field("bucket") String bucket);

    @GET("news/android/get-ad-list")
    Observable<HjNetData<AdsBean>> getAds(@Query("type") String type, @Query("position") String position);

    @GET("game/get-white-list")
    Observable<HjNetData<GameWhiteList>> getGameWhiteList(@Query("app") String app);

    @GET("game/get-multi-pkg-info")
    Observable<HjNetData<MultiPkgInfo>> getMultiPkgInfo();

    @GET("app/get-model-strategy")
    Observable<HjNetData<ModelStrategy>> getModelStrategy();

    /**
     * App and firmware upgrades newer than version for the device ic.
     */
    @GET("firmware/get-upgrade")
    Observable<HjNetData<List<Upgrade>>> getFwInfo(@Query("version") String version, @Query("ic") int ic,
                                                   @Query("platform") int platform, @Query("app") int app);

    @GET("firmware/get-debug-upgrade")
    Observable<HjNetData<List<Upgrade>>> getDebugFwInfo(@Query("version") String version, @Query("ic") int ic,
                                                        @Query("platform") int platform, @Query("app") int app);

    @GET("firmware/get-history")
    Observable<HjNetData<ArrayList<HistoryFwBean>>> getFwHistory(@Query("ic") int ic, @Query("version") String version,
                                                                 @Query("debug") boolean debug);

    @GET("firmware/get-test-history")
    Observable<HjNetData<ArrayList<HistoryFwBean>>> getFwTestHistory(@Query("ic") int ic, @Query("version") String version,
                                                                     @Query("debug") boolean debug);

    @GET("firmware/get-compat-history")
    Observable<HjNetData<ArrayList<HistoryFwBean>>> getCompatFwHistory(@Query("ic") int ic, @Query("version") String version,
                                                                       @Query("debug") boolean debug);

    @GET("touch/get-four-sup-data")
    Observable<HjNetData<ArrayList<FourSupBean>>> getFourSupData(@Query("version") int version, @Query("pkg") String pkg);

    @FormUrlEncoded
    @POST("touch/add")
    Observable<HjNetData> uploadTouchData(@Field("name") String name, @Field("pkg") String pkg, @Field("connection") int connection,
                                          @Field("data") String data, @Field("ratio") String ratio);

    @FormUrlEncoded
    @POST("macro/add")
    Observable<HjNetData> uploadMacro(@Field("name") String name, @Field("pkg") String pkg, @Field("data") String data,
                                      @Field("ratio") String ratio);

    @FormUrlEncoded
    @POST("touch/share/get-qrcode")
    Observable<HjNetData<QrcodeUrlBean>> getShareQrcode(@Field("app") String app, @Field("resolution") String resolution,
                                                        @Field("platform") String platform, @Field("access_token") String accessToken,
                                                        @Field("title") String title, @Field("times") String times,
                                                        @Field("map_data") String mapData, @Field("macro_data") String macroData,
                                                        @Field("device") String device, @Field("pkg") String pkg,
                                                        @Field("phone_model") String phoneModel, @Field("source") String source);

    @FormUrlEncoded
    @POST("touch/share/get-exchange-code")
    Observable<HjNetData<ExchangeCodeBean>> getExchangeCode(@Field("app") String app, @Field("resolution") String resolution,
                                                            @Field("platform") String platform, @Field("access_token") String accessToken,
                                                            @Field("title") String title, @Field("map_data") String mapData,
                                                            @Field("macro_data") String macroData, @Field("device") String device,
                                                            @Field("pkg") String pkg, @Field("phone_model") String phoneModel,
                                                            @Field("source") String source);

    @FormUrlEncoded
    @POST("touch/share/get-exchange-data")
    Observable<HjNetData<ExchangeDataResultBean>> getExchangeData(@Field("resolution") String resolution, @Field("platform") String platform,
                                                                  @Field("device") String device, @Field("pkg") String pkg,
                                                                  @Field("phone_model") String phoneModel, @Field("code") String code);
}
