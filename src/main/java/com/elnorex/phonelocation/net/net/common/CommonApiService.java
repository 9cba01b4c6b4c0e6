/*
 * Declares the Retrofit endpoints the app calls on its backend: login and registration, SMS codes,
 * friend requests and lists, location upload, history and sharing, remote configs, file transfer,
 * products and orders. Every endpoint is a POST. All but the two multipart uploads send a DTO
 * through @Body. The paths begin with a slash, so Retrofit resolves them from the host root rather
 * than below any path in the base URL. Most methods return DataResponse or ApiResponse directly
 * rather than a Call, so the Retrofit instance needs a call adapter that produces those types;
 * only downloadFile returns a raw Call.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ApplicationDto;
import com.elnorex.phonelocation.net.net.common.dto.AskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ChangePasswordDto;
import com.elnorex.phonelocation.net.net.common.dto.ConfirmOrderDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.DownloadFileDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.ProductListDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterBySmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.ConfirmOrderVO;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CommonApiService {


    /**
     * Takes the same FriendListDto as friendList, but the page holds JPushBean items instead of
     * UserVO.
     */
    @POST("/xly/webcloud/friend/request_list")
    DataResponse<PagedList<JPushBean>> getRequestAddList(@Body FriendListDto dto);


    /**
     * The answer arrives as a boxed Boolean inside DataResponse.
     */
    @POST("/xly/webcloud/config/is_city_free")
    DataResponse<Boolean> isCityFree(@Body IsCityFreeDto dto);

    @POST("/xly/webcloud/location/is_user_location_shared")
    DataResponse<Boolean> isUserLocationShared(@Body IsUserLocationSharedDto dto);

    /**
     * login and registerLogin take the same RegisterUserDto and both yield a LoginVO. register
     * below takes that DTO too, but it returns only an ApiResponse with no LoginVO.
     */
    @POST("/xly/webcloud/user/login")
    DataResponse<LoginVO> login(@Body RegisterUserDto dto);

    @POST("/xly/webcloud/user/register_login")
    DataResponse<LoginVO> registerLogin(@Body RegisterUserDto dto);




    @POST("/xly/webcloud/user/register")
    ApiResponse register(@Body RegisterUserDto dto);

    @POST("/xly/webcloud/user/send_register_sms_code")
    ApiResponse sendSmsCode(@Body SendSmsCodeDto dto);

    @POST("/xly/webcloud/user/register_by_sms_code")
    ApiResponse registerBySmsCode(@Body RegisterBySmsCodeDto dto);

    @POST("/xly/webcloud/user/change_password")
    ApiResponse changePassword(@Body ChangePasswordDto dto);

    /**
     * The body is an AddLocationDto filled through its chained setters; only a status ApiResponse
     * comes back.
     */
    @POST("/xly/webcloud/location/add_location")
    ApiResponse addLocation(@Body AddLocationDto dto);


    @POST("/xly/webcloud/friend/request_friend")
    ApiResponse requestFriend(@Body RequestFriendDto dto);

    /**
     * configs and userFeatures both send a plain BaseDto with no fields beyond the base ones;
     * configs yields a String-to-String map.
     */
    @POST("/xly/webcloud/config/configs")
    DataResponse<Map<String,String>> configs(@Body BaseDto dto);

    @POST("/xly/webcloud/user/user_features")
    DataResponse<List<UserFeatureVO>> userFeatures(@Body BaseDto dto);

    // The part name comes from the MultipartBody.Part itself
    @Multipart
    @POST("/xly/webcloud/file/upload_forever")
    DataResponse<Long> uploadFileForever(@Part MultipartBody.Part img);

    /**
     * Handles the part the same way as uploadFileForever, only on a different path; both yield a
     * Long inside DataResponse.
     */
    @Multipart
    @POST("/xly/webcloud/file/upload")
    DataResponse<Long> uploadFile(@Part MultipartBody.Part file);

    /**
     * As the only method returning a Call, this sends nothing until the caller executes or
     * enqueues it, and the ResponseBody it yields must be closed once read.
     */
    @POST("/xly/webcloud/file/download")
    Call<ResponseBody> downloadFile(@Body DownloadFileDto dto);

    /**
     * Reuses RequestFriendDto from requestFriend, so the same built object can be posted here.
     */
    @POST("/xly/webcloud/friend/is_not_friend")
    ApiResponse isNotFriend(@Body RequestFriendDto dto);

    @POST("/xly/webcloud/friend/process_request")
    ApiResponse processRequest(@Body ProcessRequestFriendDto dto);

    @POST("/xly/webcloud/friend/delete_friend")
    ApiResponse deleteFriend(@Body DeleteFriendDto dto);

    @POST("/xly/webcloud/friend/friend_list")
    DataResponse<PagedList<UserVO>> friendList(@Body FriendListDto dto);

    /**
     * Each call returns one page of LocationHistory chosen by the day and pageIndex in the DTO.
     */
    @POST("/xly/webcloud/location/history")
    DataResponse<PagedList<LocationHistory>> history(@Body QueryLocationHistoryDto dto);

    @POST("/xly/webcloud/location/last_location")
    DataResponse<LocationHistory> lastLocation(@Body LastLocationDto dto);

    /**
     * Reuses LastLocationDto from lastLocation but returns only a status instead of a
     * LocationHistory.
     */
    @POST("/xly/webcloud/location/update_location_time")
    ApiResponse updateLocationTime(@Body LastLocationDto dto);

    @POST("/xly/webcloud/deviceuser/newuser")
    ApiResponse newDeviceUser(@Body ApplicationDto dto);

    @POST("/xly/webcloud/order/confirm_order")
    DataResponse<ConfirmOrderVO> confirmOrder(@Body ConfirmOrderDto dto);

    @POST("/xly/webcloud/order/order_status")
    DataResponse<OrderVO> orderStatus(@Body OrderStatusDto dto);

    @POST("/xly/webcloud/product/list")
    DataResponse<List<ProductVO>> productList(@Body ProductListDto dto);

    @POST("/xly/webcloud/location/reply_ask_for_friend_location")
    ApiResponse replyAskForFriendLocation(@Body ReplyAskForFriendLocationDto dto);

    /**
     * Asking and replying each take their own DTO type and answer with a bare ApiResponse.
     */
    @POST("/xly/webcloud/location/ask_for_friend_location")
    ApiResponse askForFriendLocation(@Body AskForFriendLocationDto dto);

    @POST("/xly/webcloud/location/set_sharing_my_location")
    ApiResponse setShareMyLocation(@Body SetSharingLocationDto dto);

    @POST("/xly/webcloud/user/delete_user_by_self")
    ApiResponse deleteUserBySelf(@Body DeleteUserBySelfDto dto);
}
