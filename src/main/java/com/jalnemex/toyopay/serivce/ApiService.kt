/*
 * Declares the app's HTTP endpoints as suspend functions that Retrofit turns into requests, with
 * bodies and results mapped through the converter on the building Retrofit instance. Each returns
 * a retrofit2 Response, so callers must check the status and read the body themselves; an HTTP
 * error status does not throw. Most calls POST a model as the JSON body, while the category and
 * product list reads are plain GETs.
 */
package com.jalnemex.toyopay.serivce

import com.jalnemex.toyopay.data.model.AddressModel
import com.jalnemex.toyopay.data.model.Category
import com.jalnemex.toyopay.data.model.CityModel
import com.jalnemex.toyopay.data.model.GetAddressModel
import com.jalnemex.toyopay.data.model.GetProductFromCatModel
import com.jalnemex.toyopay.data.model.LoginRequest
import com.jalnemex.toyopay.data.model.PincodeModel
import com.jalnemex.toyopay.data.model.PlaceOrderModel
import com.jalnemex.toyopay.data.model.PlaceOrderResponse
import com.jalnemex.toyopay.data.model.ProFromCatListModel
import com.jalnemex.toyopay.data.model.Products
import com.jalnemex.toyopay.data.model.RegisterRequest
import com.jalnemex.toyopay.data.model.RequestState
import com.jalnemex.toyopay.data.model.ResetPasswordRequest
import com.jalnemex.toyopay.data.model.ResetPasswordResponse
import com.jalnemex.toyopay.data.model.StateModel
import com.jalnemex.toyopay.data.model.User
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    /**
     * Each path starts with "/", so Retrofit resolves it from the host root and drops any path
     * segment in the base URL.
     */
    @POST("/login/")
    suspend fun login(@Body loginRequest: LoginRequest): Response<User>
    @POST("/pincode/")
    suspend fun getPincodes(@Body requestState: RequestState): Response<ArrayList<PincodeModel>>
    @POST("/city/")
    suspend fun getCities(@Body requestState: RequestState): Response<ArrayList<CityModel>>
    @POST("/states/")
    suspend fun getStates(@Body requestState: RequestState): Response<ArrayList<StateModel>>
    /**
     * The query value is fixed in the annotation, so every call sends the same randomfactor.
     */
    @GET("/getcategory?randomfactor=8")
    suspend fun getCategory(): Response<ArrayList<Category>>
    @GET("/getproduct?randomfactor=8")
    suspend fun getProducts(): Response<Products>
    @POST("/getproductscat/")
    suspend fun getProductFromCategory(@Body getProductFromCatModel: GetProductFromCatModel): Response<ProFromCatListModel>
    @POST("/address/")
    suspend fun addAddress(@Body addressModel: AddressModel): Response<GetAddressModel>
    /**
     * Fetching addresses posts the same AddressModel used to add one; only the path differs.
     */
    @POST("/getaddress/")
    suspend fun getAddress(@Body addressModel: AddressModel): Response<GetAddressModel>
    @POST("/register/")
    suspend fun register(@Body registerRequest: RegisterRequest): Response<User>
    /**
     * Both order steps send a PlaceOrderModel and return a PlaceOrderResponse; this interface does
     * not enforce calling them in order.
     */
    @POST("/placeorderintent/")
    suspend fun placeOrderIntent(@Body placeOrderModel: PlaceOrderModel): Response<PlaceOrderResponse>
    @POST("/placeorder/")
    suspend fun placeOrder(@Body placeOrderModel: PlaceOrderModel): Response<PlaceOrderResponse>
    /**
     * Orders are looked up with an AddressModel body and come back as a PlaceOrderResponse.
     */
    @POST("/getorder/")
    suspend fun getOrder(@Body addressModel: AddressModel): Response<PlaceOrderResponse>
    @POST("/resetpassword/")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<ResetPasswordResponse>
}
