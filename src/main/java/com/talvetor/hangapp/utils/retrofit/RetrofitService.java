/*
 * Declares, as Retrofit annotations, the HTTP endpoints the app calls on its backend: sign-up and
 * login through several credential types, clothing listings and filtered searches, item creation
 * and editing with image uploads, chats, offers and deals, user profiles, follows, reviews,
 * favourites, notifications and referrals. Retrofit turns the interface into a client that maps
 * each argument onto a form field, query parameter, path segment, header or body. The interface
 * keeps no state. Each authenticated call takes the session token as an argument and places it in
 * the X-Authorization header, so callers pass it on every request. Paging works the same way: the
 * caller passes the page number each time.
 */
package com.talvetor.hangapp.utils.retrofit;

import com.talvetor.hangapp.mData.DataChat;
import com.talvetor.hangapp.mData.DataProduct;
import com.talvetor.hangapp.mData.List.ApiResponse;
import com.talvetor.hangapp.mData.List.CategoryResponse;
import com.talvetor.hangapp.mData.List.FavouriteResponse;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.mData.List.ListCategories;
import com.talvetor.hangapp.mData.List.ListChats;
import com.talvetor.hangapp.mData.List.ListMarcas;
import com.talvetor.hangapp.mData.List.ListMessages;
import com.talvetor.hangapp.mData.List.ListNotificaciones;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.List.ListReferidos;
import com.talvetor.hangapp.mData.List.ListValoraciones;
import com.talvetor.hangapp.mData.List.ListaOfertas;
import com.talvetor.hangapp.mData.List.MessageResponse;
import com.talvetor.hangapp.mData.List.NewProduct;
import com.talvetor.hangapp.mData.List.UpdateResponse;
import com.talvetor.hangapp.mData.List.UserResponse;
import com.talvetor.hangapp.mData.ListUsers;
import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.mData.NewResponse;
import com.talvetor.hangapp.models.User;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every path here starts with "/", so Retrofit resolves it against the host root of the base URL
 * and drops any path segment the base URL carries. Each method returns an unstarted Call, so
 * nothing is sent until execute or enqueue runs, and a Call can run only once.
 */
public interface RetrofitService {

    //=============================================================================================
    //=============================================================================================

    @FormUrlEncoded
    @POST("/api/v1/auth/register")
    Call<InitSesion> registerFromGoogle(@Field("email")String email,
                                        @Field("nickname")String nickname,
                                        @Field("name")String name,
                                        @Field("surname")String surname,
                                        @Field("telephone")String telephone,
                                        @Field("google_id")String google_id,
                                        @Field("device")String device,
                                        @Field("device_token")String device_token,
                                        @Field("digits_token")String digits_token,
                                        @Field("digits_token_secret")String digits_token_secret,
                                        @Field("referral_nickname")String referral_nickname,
                                        @Field("app_version")String app_version);

    @FormUrlEncoded
    @POST("/api/v2/auth/login/google")
    Call<InitSesion> loginWithGoogle(@Field("token")String token,
                                     @Field("device")String device,
                                     @Field("device_token")String device_token,
                                     @Field("app_version")String app_version);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/categories")
    Call<ListCategories> getCategories();

    /**
     * Takes no arguments and no header, so the brand list is fetched without a session, like the
     * category list just above it.
     */
    @GET("/api/v1/brands")
    Call<ListMarcas> getBrands();

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/clothes")
    Call<ListProducts> getClothes(@Query("latitude") String latitude,
                                  @Query("longitude") String longitude,
                                  @Query("page") int page,
                                  @QueryMap Map<String, String> queryMap);

    /**
     * Uses the same query parameters as getClothes, but on the discover path and with the token
     * header. Entries of queryMap are appended after the named queries, so a map key such as
     * "page" is sent a second time instead of replacing the named one. A null map, key or value
     * makes Retrofit throw IllegalArgumentException.
     */
    @GET("/api/v1/clothes/discover")
    Call<ListProducts> getDiscover(@Header("X-Authorization") String token,
                                   @Query("latitude") String latitude,
                                   @Query("longitude") String longitude,
                                   @Query("page") int page,
                                   @QueryMap Map<String, String> queryMap);

    /**
     * Form-encoded form of item creation. The tags list is expanded into one tags[] pair per
     * non-null element: ["red","wool"] becomes tags[]=red&tags[]=wool. An empty or null list adds
     * no tags pair at all.
     */
    @FormUrlEncoded
    @POST("/api/v1/cloth")
    Call<NewProduct> newProduct(@Header("X-Authorization") String token,
                                @Field("name") String name,
                                @Field("description")String description,
                                @Field("hangs_cost")String hangs_cost,
                                @Field("size")String size,
                                @Field("brand_id")String brandId,
                                @Field("color")String color,
                                @Field("sex")String sex,
                                @Field("category_id")String categoryId,
                                @Field("subcategory_id")String subcategoryId,
                                @Field("postal_code")String postal_code,
                                @Field("latitude")String latitude,
                                @Field("longitude")String longitude,
                                @Field("tags[]")ArrayList<String> tags);

    @POST("/api/v1/cloth")
    Call<NewProduct> newProduct(@Header("X-Authorization") String token,
                                @Body MultipartBody body);

    @Multipart
    @POST("/api/v1/cloth/{clothID}/image")
    Call<ApiResponse> addImage(@Header("X-Authorization") String token,
                               @Path("clothID") String id,
                               @Part MultipartBody.Part file);

    /**
     * Offers an integer hangs amount on the chat with this id through the v1 path. createOffer
     * further down posts the same form to the v2 path and parses the same type.
     */
    @FormUrlEncoded
    @POST("/api/v1/chat/{id}/offer")
    Call<ListaOfertas> sendOffer(@Header("X-Authorization") String token,
                                           @Path("id") int id,
                                           @Field("hangs") int hangs);

    /**
     * Buys the item with this id through the v2 path. No body parameter is declared, so Retrofit
     * sends an empty POST body, and the reply is parsed as a chat.
     */
    @POST("/api/v2/cloth/{id}/buy")
    Call<DataChat> takeIt(@Header("X-Authorization") String token,
                          @Path("id") int id);

    /**
     * The int id is written straight into the segment: id 42 gives DELETE /api/v1/cloth/42.
     * Because a primitive cannot be null, this path value can never raise Retrofit's null-path
     * error.
     */
    @DELETE("/api/v1/cloth/{id}")
    Call<ApiResponse> deleteCloth(@Header("X-Authorization") String token,
                                  @Path("id") int id);

    /**
     * Shares its path with deleteCloth and updateProduct; only the HTTP method tells the three
     * requests apart.
     */
    @GET("/api/v1/cloth/{id}")
    Call<DataProduct> getProductById(@Header("X-Authorization") String token,
                                     @Path("id") int id);

    /**
     * Edits are sent as a POST with a whole multipart body on the item path, not as a PUT. As with
     * the newProduct overload, the content type comes from how the MultipartBody was built.
     */
    @POST("/api/v1/cloth/{id}")
    Call<NewProduct> updateProduct(@Header("X-Authorization") String token,
                                  @Path("id") int id,
                                  @Body MultipartBody body);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/clothes")
    Call<ListProducts> searchProductsNoAuth(@Query("latitude") String latitude,
                                       @Query("longitude") String longitude,
                                       @Query("name") String name,
                                       @Query("size") String size,
                                       @Query("color") String color,
                                       @Query("sex") String sex,
                                       @Query("min_hangs_cost") String min_hangs_cost,
                                       @Query("max_hangs_cost") String max_hangs_cost,
                                       @Query("category_id") String category_id,
                                       @Query("subcategory_id") String subcategory_id,
                                       @Query("brand_id") String brand_id);

    /**
     * Search counterpart of getDiscover, with each filter as a named query. Any null filter is
     * dropped from the URL, so a search by name alone passes null for the rest. For example,
     * latitude "1", longitude "2", name "coat" and every other filter null yields
     * ?latitude=1&longitude=2&name=coat.
     */
    @GET("/api/v1/clothes/discover")
    Call<ListProducts> searchProductsAuth(@Header("X-Authorization") String token,
                                   @Query("latitude") String latitude,
                                   @Query("longitude") String longitude,
                                   @Query("name") String name,
                                   @Query("size") String size,
                                   @Query("color") String color,
                                   @Query("sex") String sex,
                                   @Query("min_hangs_cost") String min_hangs_cost,
                                   @Query("max_hangs_cost") String max_hangs_cost,
                                   @Query("category_id") String category_id,
                                   @Query("subcategory_id") String subcategory_id,
                                   @Query("brand_id") String brand_id);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/clothes")
    Call<ListProducts> getNext(@Query("latitude") String latitude,
                               @Query("longitude") String longitude,
                               @Query("page") String page);

    /**
     * Takes the same filter set as searchProductsNoAuth, plus page, which is a String here. A null
     * page removes the parameter entirely rather than sending it empty.
     */
    @GET("/api/v1/clothes")
    Call<ListProducts> searchNextProductsNoAuth(@Query("latitude") String latitude,
                                                @Query("longitude") String longitude,
                                                @Query("name") String name,
                                                @Query("size") String size,
                                                @Query("color") String color,
                                                @Query("sex") String sex,
                                                @Query("min_hangs_cost") String min_hangs_cost,
                                                @Query("max_hangs_cost") String max_hangs_cost,
                                                @Query("category_id") String category_id,
                                                @Query("subcategory_id") String subcategory_id,
                                                @Query("brand_id") String brand_id,
                                                @Query("page") String page);

    /**
     * Token-carrying twin of searchNextProductsNoAuth on the discover path. The argument order
     * matches it, with page last after brand_id.
     */
    @GET("/api/v1/clothes/discover")
    Call<ListProducts> searchNextProductsAuth(@Header("X-Authorization") String token,
                                              @Query("latitude") String latitude,
                                              @Query("longitude") String longitude,
                                              @Query("name") String name,
                                              @Query("size") String size,
                                              @Query("color") String color,
                                              @Query("sex") String sex,
                                              @Query("min_hangs_cost") String min_hangs_cost,
                                              @Query("max_hangs_cost") String max_hangs_cost,
                                              @Query("category_id") String category_id,
                                              @Query("subcategory_id") String subcategory_id,
                                              @Query("brand_id") String brand_id,
                                              @Query("page") String page);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/clothes/inspire")
    Call<ListProducts> getInspirame(@Header("X-Authorization") String token,
                                   @Query("latitude") String latitude,
                                   @Query("longitude") String longitude,
                                   @Query("page") int page,
                                   @QueryMap Map<String, String> queryMap);

    /**
     * Pages the discover path without filters. Page is a String here while getDiscover takes an
     * int, so this variant can leave the page out by passing null.
     */
    @GET("/api/v1/clothes/discover")
    Call<ListProducts> getMoreDiscoverAuth(@Header("X-Authorization") String token,
                                     @Query("latitude") String latitude,
                                     @Query("longitude") String longitude,
                                     @Query("page") String page);

    /**
     * Unlike getInspirame, this sends no token header and no filter map, and page is a String
     * rather than an int.
     */
    @GET("/api/v1/clothes/inspire")
    Call<ListProducts> getNextInspirame(@Query("latitude") String latitude,
                                  @Query("longitude") String longitude,
                                  @Query("page") String page);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/user/{id}")
    Call<InitSesion> getUser(@Header("X-Authorization") String token,
                             @Path("id") int id);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/category/{id}")
    Call<CategoryResponse> getCategory(@Path("id") int id);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/chats")
    Call<ListChats> getChats(@Header("X-Authorization") String token);

    /**
     * Same response type as getChats, on the received subpath; only the token is needed.
     */
    @GET("/api/v1/chats/received")
    Call<ListChats> getOtherChats(@Header("X-Authorization") String token);

    /**
     * Owner subpath counterpart of getOtherChats, again needing only the token.
     */
    @GET("/api/v1/chats/owner")
    Call<ListChats> getOwnChats(@Header("X-Authorization") String token);

    /**
     * Opens a chat for an item. The int id travels as the form field cloth_id, not as a path
     * segment.
     */
    @FormUrlEncoded
    @POST("/api/v1/chat")
    Call<DataChat> newChat(@Header("X-Authorization") String token,
                           @Field("cloth_id")int id);

    /**
     * GET on the chat path; sendOffer and createOffer post to subpaths of this same chat id.
     */
    @GET("/api/v1/chat/{id}")
    Call<DataChat> getChatById(@Header("X-Authorization") String token,
                               @Path("id") int id);

    /**
     * chatId is a String here, and a null value makes Retrofit throw IllegalArgumentException,
     * since path values must not be null. sendMessage further down posts to the same path with an
     * int id and parses a MessageResponse instead of a Message.
     */
    @FormUrlEncoded
    @POST("/api/v1/chat/{chatID}/message")
    Call<Message> newMessage(@Header("X-Authorization") String token,
                             @Path("chatID") String chatId,
                             @Field("message")String message);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/chat/{chatID}/messages")
    Call<ListMessages> getMessage(@Header("X-Authorization") String token,
                                  @Path("chatID") int chatId);

    //=============================================================================================
    //=============================================================================================

    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Call<InitSesion> initSesionFromFacebook(@Field("facebook_id")String facebookId,
                                            @Field("device")String device,
                                            @Field("device_token")String device_token);


    /**
     * The four initSesion methods post to one login path and differ only in the credential fields
     * they send. Nothing in the URL distinguishes them, and none of them sends app_version.
     */
    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Call<InitSesion> initSesionFromGoogle(@Field("google_id")String googleId,
                                          @Field("device")String device,
                                          @Field("device_token")String device_token);

    /**
     * The nickname and password go as plain form fields in the body, next to the device fields.
     */
    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Call<InitSesion> initSesionFromNick(@Field("nickname")String nickName,
                                        @Field("password")String password,
                                        @Field("device")String device,
                                        @Field("device_token")String device_token);


    /**
     * loginWithEmail further down posts these same four fields, plus app_version, to the v2 login
     * path.
     */
    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Call<InitSesion> initSesionFromMail(@Field("email")String email,
                                        @Field("password")String password,
                                        @Field("device")String device,
                                        @Field("device_token")String device_token);

    /**
     * v2 email sign-up sends six fields: no nickname, surname or telephone, and no token header.
     */
    @FormUrlEncoded
    @POST("/api/v2/auth/register/email")
    Call<InitSesion> registerEmail(@Field("name")String name,
                                   @Field("email")String email,
                                   @Field("password")String password,
                                   @Field("device")String device,
                                   @Field("device_token")String device_token,
                                   @Field("app_version")String app_version);

    //=============================================================================================
    //=============================================================================================

    @FormUrlEncoded
    @POST("/api/v1/auth/register")
    Call<InitSesion> registerFromFacebook(@Field("email")String email,
                                          @Field("nickname")String nickname,
                                          @Field("name")String name,
                                          @Field("surname")String surname,
                                          @Field("telephone")String telephone,
                                          @Field("facebook_id")String facebookId,
                                          @Field("device")String device,
                                          @Field("device_token")String device_token,
                                          @Field("digits_token")String digits_token,
                                          @Field("digits_token_secret")String digits_token_secret,
                                          @Field("referral_nickname")String referral_nickname,
                                          @Field("app_version")String app_version);


    /**
     * The v2 register call carries the token in the header and sends only a nickname, a promotion
     * code and device data. The v1 register methods instead send full profile fields without a
     * header.
     */
    @FormUrlEncoded
    @POST("/api/v2/auth/register")
    Call<InitSesion> register(@Header("X-Authorization") String token,
                                    @Field("nickname")String nickname,
                                    @Field("promotion_code")String promotion_code,
                                    @Field("device")String device,
                                    @Field("device_token")String device_token,
                                    @Field("app_version")String app_version);



    /**
     * Third method on the v1 register path, told apart from the Google and Facebook ones by a
     * password instead of an external id. Form pairs are written in parameter order, so
     * device_token comes before device in this body.
     */
    @FormUrlEncoded
    @POST("/api/v1/auth/register")
    Call<InitSesion> registerUser(@Field("nickname")String nickName,
                                  @Field("name")String name,
                                  @Field("surname")String surName,
                                  @Field("password")String password,
                                  @Field("email")String mail,
                                  @Field("telephone")String telephone,
                                  @Field("sex")String sex,
                                  @Field("device_token")String device_token,
                                  @Field("device")String device,
                                  @Field("digits_token")String digits_token,
                                  @Field("digits_token_secret")String digits_token_secret,
                                  @Field("promotion_code")String promotion_code,
                                  @Field("app_version")String app_version);

    /**
     * Posts only a telephone number under the caller's token and parses the reply as a
     * UserResponse.
     */
    @FormUrlEncoded
    @POST("/api/v2/user/verify")
    Call<UserResponse> verifyUser(@Header("X-Authorization") String token,
                                  @Field("telephone")String telephone);

    //=============================================================================================
    //=============================================================================================

    @FormUrlEncoded
    @POST("/api/v2/auth/login/facebook")
    Call<InitSesion> loginWithFacebook(@Field("token")String token,
                                       @Field("device")String device,
                                       @Field("device_token")String device_token,
                                       @Field("app_version")String app_version);

    /**
     * Email login on the v2 path, with the same fields as initSesionFromMail plus app_version.
     */
    @FormUrlEncoded
    @POST("/api/v2/auth/login")
    Call<InitSesion> loginWithEmail(@Field("email")String email,
                                    @Field("password")String password,
                                    @Field("device")String device,
                                    @Field("device_token")String device_token,
                                    @Field("app_version")String app_version);

    /**
     * updateNick and updateUser both PUT form fields to the same user path. Because null fields
     * are omitted, each request carries only the fields given: calling updateNick with a null
     * phone sends just nickname.
     */
    @FormUrlEncoded
    @PUT("/api/v1/user")
    Call<UpdateResponse> updateNick(@Header("X-Authorization") String token,
                              @Field("nickname") String nick,
                              @Field("telephone")String phone);

    /**
     * Any subset of the profile can be sent: with biography set and every other argument null, the
     * body is only biography=<value>. No field can be blanked by passing null, because null means
     * "not sent".
     */
    @FormUrlEncoded
    @PUT("/api/v1/user")
    Call<UpdateResponse> updateUser(@Header("X-Authorization") String token,
                                    @Field("name") String name,
                                    @Field("surname") String surname,
                                    @Field("nickname") String nickname,
                                    @Field("email") String email,
                                    @Field("telephone") String telephone,
                                    @Field("sex") String sex,
                                    @Field("birth_date") String birth_date,
                                    @Field("biography") String biography,
                                    @Field("app_version") String app_version);

    /**
     * POSTs a whole multipart body to the same path whose GET returns the profile. updateAvatar
     * further down instead sends a single part to a per-user avatar path.
     */
    @POST("/api/v1/user")
    Call<UserResponse> updateUserAvatar(@Header("X-Authorization") String token,
                                           @Body MultipartBody avatar);

    /**
     * getLoggedUser further down declares the identical request: same method, path, header and
     * response type.
     */
    @GET("/api/v1/user")
    Call<UserResponse> getUserInfo(@Header("X-Authorization") String token);

    /**
     * Follow is a POST and unfollow is a DELETE on the same path. They parse different response
     * types: a user list for follow, a single User for unfollow.
     */
    @POST("/api/v1/user/{userID}/follow")
    Call<ListUsers> userFollow(@Header("X-Authorization") String token,
                                 @Path("userID") int followUserId);

    @DELETE("/api/v1/user/{userID}/follow")
    Call<User> userUnfollow(@Header("X-Authorization") String token,
                              @Path("userID") int followUserId);

    /**
     * Takes only the token and declares no page query, so it returns whatever a single request to
     * this path yields.
     */
    @GET("/api/v1/followed")
    Call<ListUsers> checkFollow(@Header("X-Authorization") String token);

    @Multipart
    @POST("/api/v1/user/{id}/avatar")
    Call<ApiResponse> updateAvatar(@Header("X-Authorization") String token,
                                       @Path("id") String id,
                                       @Part MultipartBody.Part file);

    /**
     * Reviews are read without a token. page is a String, and a null page is left out of the
     * query.
     */
    @GET("/api/v1/user/{id}/reviews")
    Call<ListValoraciones> getReviews(@Path("id") String id,
                                      @Query("page") String page);

    @FormUrlEncoded
    @POST("/api/v1/review")
    Call<ResponseBody> sendReview(@Header("X-Authorization") String token,
                                       @Field("sold_cloth_id") String sold_cloth_id,
                                       @Field("score") String score,
                                       @Field("description") String description);

    /**
     * Sends no page query at all; getNextProductsByUser hits the same path and adds one.
     */
    @GET("/api/v1/user/{id}/clothes/on-sale")
    Call<ListProducts> getProductsByUser(@Path("id") String id);

    /**
     * A null page here yields the same request as getProductsByUser.
     */
    @GET("/api/v1/user/{id}/clothes/on-sale")
    Call<ListProducts> getNextProductsByUser(@Path("id") String id,
                                             @Query("page") String page);

    /**
     * Token-carrying variant with an int id and an int page, so both values are always present in
     * the URL.
     */
    @GET("/api/v1/user/{id}/clothes/on-sale")
    Call<ListProducts> getUserOnSaleClothes(@Header("X-Authorization") String token,
                                            @Path("id") int id,
                                            @Query("page") int page);

    /**
     * Needs only the email form field and no token header.
     */
    @FormUrlEncoded
    @POST("/api/v1/auth/password/reset")
    Call<NewResponse> resetPass(@Field("email") String mail);

    /**
     * isLike is a String, so whatever text the caller passes is sent verbatim as the is_like form
     * value. The id is a String path value and must not be null.
     */
    @FormUrlEncoded
    @POST("/api/v1/cloth/{id}/like")
    Call<FavouriteResponse> likeInspirame(@Header("X-Authorization") String token,
                                          @Path("id") String id,
                                          @Field("is_like") String isLike);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/users")
    Call<ListUsers> getUsers();

    /**
     * Same path as getUsers, adding a nickname query. A null key drops the query and makes this
     * request identical to getUsers.
     */
    @GET("/api/v1/users")
    Call<ListUsers> findUsers(@Query("nickname") String key);

    /**
     * Combines the nickname and page queries, either of which is omitted when null.
     */
    @GET("/api/v1/users")
    Call<ListUsers> findNextUsers(@Query("nickname") String key,
                                  @Query("page") String page);

    /**
     * Page-only variant of the users list.
     */
    @GET("/api/v1/users")
    Call<ListUsers> getNextUsers(@Query("page") String page);

    /**
     * Sends no token. Call<Object> leaves the reply to the configured converter's generic
     * representation, so callers get no typed fields.
     */
    @GET("/api/v1/cloth/{id}/visualize")
    Call<Object> visualizeCloth(@Path("id") int id);

    /**
     * Adding a favourite sends the item id as the form field cloth_id, while deleteClothFavourite
     * puts the id in the path.
     */
    @FormUrlEncoded
    @POST("/api/v1/favourite")
    Call<Object> postClothFavourite(@Header("X-Authorization") String token,
                                    @Field("cloth_id") int id);

    /**
     * DELETE counterpart of postClothFavourite, also parsed as a generic Object.
     */
    @DELETE("/api/v1/favourite/{id}")
    Call<Object> deleteClothFavourite(@Header("X-Authorization") String token,
                                      @Path("id") int id);

    /**
     * Raw ResponseBody reply: no converter runs, and the caller reads the body directly.
     */
    @FormUrlEncoded
    @POST("/api/v1/promotion/apply")
    Call<ResponseBody> applyPromotion(@Header("X-Authorization") String token,
                                      @Field("promotion_code") String promotion_code);

    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/favourites")
    Call<ListProducts> getFavourites(@Header("X-Authorization") String token,
                                     @Query("page") int page);

    //=============================================================================================
    //=============================================================================================

    @Deprecated
    @GET("/api/v1/favourites")
    Call<ListProducts> getNextWishlist(@Header("X-Authorization") String token,
                                       @Query("page") String page);

    /**
     * Removes one image by the image's own id, a String here, not by the item id.
     */
    @DELETE("/api/v1/cloth/image/{id}")
    Call<ApiResponse> deleteImage(@Header("X-Authorization") String token,
                                  @Path("id") String id);

    /**
     * Marked deprecated. It sends no page query, while getFavourites covers the same path with an
     * int page.
     */
    @Deprecated
    @GET("/api/v1/favourites")
    Call<ListProducts> getWishlist(@Header("X-Authorization") String token);

    /**
     * int page, so the page query is always sent; getNotificaciones below requests the same path
     * with no page.
     */
    @GET("/api/v1/notifications")
    Call<ListNotificaciones> getMoreNotificaciones(@Header("X-Authorization") String token,
                                               @Query("page") int page);

    /**
     * Same path as getMoreNotificaciones but with no page parameter at all.
     */
    @GET("/api/v1/notifications")
    Call<ListNotificaciones> getNotificaciones(@Header("X-Authorization") String token);
    //=============================================================================================
    //=============================================================================================

    @GET("/api/v1/user")
    Call<UserResponse> getLoggedUser(@Header("X-Authorization") String token);

    /**
     * Same form and response type as sendOffer, but on the v2 offer path.
     */
    @FormUrlEncoded
    @POST("/api/v2/chat/{id}/offer")
    Call<ListaOfertas> createOffer(@Header("X-Authorization") String token,
                                         @Path("id") int id,
                                         @Field("hangs") int hangs);

    /**
     * int-id twin of newMessage on the same path, parsed as a MessageResponse.
     */
    @FormUrlEncoded
    @POST("/api/v1/chat/{chatID}/message")
    Call<MessageResponse> sendMessage(@Header("X-Authorization") String token,
                                      @Path("chatID") int chatID,
                                      @Field("message") String message);

    /**
     * PUT with no body parameter, so Retrofit sends an empty body. The reply comes back as a raw
     * ResponseBody.
     */
    @PUT("/api/v1/deal/{id}/confirm")
    Call<ResponseBody> confirmDeal(@Header("X-Authorization") String token,
                                        @Path("id") int id);

    /**
     * Deleting a deal and confirming it share the id scheme, but delete uses the bare deal path.
     */
    @DELETE("/api/v1/deal/{id}")
    Call<ResponseBody> deleteDeal(@Header("X-Authorization") String token,
                                       @Path("id") int id);

    /**
     * v2 PUT with an empty body, accepting the offer with this id. The reply is returned
     * unconverted.
     */
    @PUT("/api/v2/offer/{id}/accept")
    Call<ResponseBody> acceptOffer(@Header("X-Authorization") String token,
                                        @Path("id") int id);

    /**
     * Only the token is sent: no id or page, so the list is determined by the session alone.
     */
    @GET("/api/v1/referrals/invited")
    Call<ListReferidos> getReferidos(@Header("X-Authorization") String token);
}
