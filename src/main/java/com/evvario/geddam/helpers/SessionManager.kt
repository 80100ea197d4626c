/*
 * Keeps the user's session in a private SharedPreferences file named SESSION_PREF_NAME, with a put
 * and a get method for each field, all going through the putPreference and findPreference
 * extensions. Each read passes a fallback of the same type as the value written under that key: an
 * empty string, 0 or false. Login state sits under one key. saveUserData, setLoggedIn and
 * putUserLoggedIn all write it, and isLoggedIn and isUserLoggedIn both read it. logoutUser calls
 * the clear extension on the file before it opens the user selection screen.
 */
package com.evvario.geddam.helpers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.evvario.geddam.data.remote.RegisterRequest
import com.evvario.geddam.extensions.clear
import com.evvario.geddam.extensions.findPreference
import com.evvario.geddam.extensions.putPreference
import com.evvario.geddam.ui.UserSelectionActivity

class SessionManager(val context: Context) {
    /**
     * The file is opened once per SessionManager. Android hands back the same SharedPreferences
     * object for the same name, so a write made through one manager shows up in every other.
     */
    private var pref: SharedPreferences = context.getSharedPreferences(SESSION_PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Stores the name and phone and marks the session as logged in, all in one call. The token,
     * id, email, type and image are left alone and have to be set through their own put methods.
     */
    fun saveUserData(request: RegisterRequest){
        pref.putPreference(USER_NAME,request.name)
        pref.putPreference(USER_PHONE,request.phone)
        pref.putPreference(IS_LOGIN,true)
    }

    fun getUserData(){
        val name = pref.findPreference(USER_NAME, "")
        val imageUrl = pref.findPreference(USER_IMAGE, "")
        val phone = pref.findPreference(USER_PHONE, "")
        val userId = pref.findPreference(USER_ID, 0)
        val email = pref.findPreference(USER_EMAIL, "")
        val isLoggedIn = pref.findPreference(IS_LOGIN, true)

    }

    /**
     * The false fallback makes a file with no IS_LOGIN entry read as logged out, for example on a
     * fresh install.
     */
    fun isLoggedIn():Boolean{
        return pref.findPreference(IS_LOGIN,false)
    }

    fun setLoggedIn(loggedIn:Boolean){
        pref.putPreference(IS_LOGIN,loggedIn)
    }

    /**
     * Reads the same key as isLoggedIn. The JvmName annotation names the JVM getter
     * getIsUserLoggedIn in place of isUserLoggedIn, the default for a property that starts with
     * "is".
     */
    val isUserLoggedIn : Boolean
        @JvmName("getIsUserLoggedIn")
        get() = pref.findPreference(IS_LOGIN, false)

    val token: String
        get() = pref.findPreference(TOKEN, "")

    fun putType(type: String){
        pref.putPreference(USER_TYPE , type)
    }

    fun getType():String{
        return pref.findPreference(USER_TYPE, "")
    }

    /**
     * Pairs with the token property above, which reads back an empty string until this has been
     * called.
     */
    fun putToken(token: String) {
        pref.putPreference(TOKEN,token)
    }

    fun putUserLoggedIn(isLoggedIn : Boolean) {
        pref.putPreference(IS_LOGIN,isLoggedIn)
    }

    fun putDeviceToken(deviceToken : String) {
        pref.putPreference(DEVICE_TOKEN,deviceToken)
    }

    fun getDeviceToken() : String{
        return pref.findPreference(DEVICE_TOKEN,"")
    }

    fun putUserName(name : String) {
        pref.putPreference(USER_NAME,name)
    }

    /**
     * The id is stored as an Int, so it has to be read with an Int fallback, as getUserData does
     * with 0.
     */
    fun putUserId(id : Int) {
        pref.putPreference(USER_ID,id)
    }

    fun getUserName() : String{
        return pref.findPreference(USER_NAME,"")
    }

    fun getImageUrl() : String{
        return pref.findPreference(USER_IMAGE,"")
    }

    fun getPhone() : String{
        return pref.findPreference(USER_PHONE,"")
    }

    fun putUserEmail(email : String) {
        pref.putPreference(USER_EMAIL,email)
    }

    fun getUserEmail() : String{
        return pref.findPreference(USER_EMAIL,"")
    }

    fun putProviderName(providerName : String) {
        pref.putPreference(PROVIDER_NAME,providerName)
    }

    fun getProviderName() : String{
        return pref.findPreference(PROVIDER_NAME,"")
    }

    fun putProviderPhone(pPhone : String) {
        pref.putPreference(PROVIDER_PHONE,pPhone)
    }

    fun getPassword() : String{
        return pref.findPreference(PASSWORD, "")
    }

    fun putPassword(password: String){
        pref.putPreference(PASSWORD , password)
    }

    fun getProviderPhone() : String{
        return pref.findPreference(PROVIDER_PHONE,"")
    }

    fun putProviderSeats(seats : String) {
        pref.putPreference(PROVIDER_SEATS,seats)
    }

    fun getProviderSeats() : String{
        return pref.findPreference(PROVIDER_SEATS,"")
    }

    fun putProviderStreet(street : String) {
        pref.putPreference(PROVIDER_STREET,street)
    }

    fun getProviderStreet() : String{
        return pref.findPreference(PROVIDER_STREET,"")
    }

    fun putProviderTime(time : String) {
        pref.putPreference(PROVIDER_TIME,time)
    }

    fun getProviderTime() : String{
        return pref.findPreference(PROVIDER_TIME,"")
    }

    /**
     * The trip status is kept as a free-form String, not a Boolean, and getHasTrip returns it
     * unchanged.
     */
    fun putHasTrip(status : String) {
        pref.putPreference(HAS_TRIP,status)
    }

    fun getHasTrip() : String{
        return pref.findPreference(HAS_TRIP,"")
    }

    /**
     * The file is cleared before the new screen starts, so any isLoggedIn check made there reads
     * the session as it stands after the clear. NEW_TASK lets a context that is not an Activity
     * start the activity, and CLEAR_TOP removes any activities above an existing
     * UserSelectionActivity in its task.
     */
    fun logoutUser() {
        pref.clear()
        val i = Intent(context, UserSelectionActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
    }

    /**
     * These key strings name the entries inside the file, and USER_TYPE is stored as "TYPE".
     * Changing a string leaves the value saved under the old key unread. Only SESSION_PREF_NAME is
     * public, which lets other code open the same file.
     */
    companion object {
        private
        const val USER_ID = "user_id"
        private
        const val USER_NAME = "name"
        private
        const val USER_IMAGE = "img"
        private
        const val USER_PHONE = "phone"
        private
        const val USER_EMAIL = "email"
        private
        const val IS_LOGIN = "is_login"
        private
        const val DEVICE_TOKEN = "DEVICE_TOKEN"
        private
        const val TOKEN = "TOKEN"
        private
        const val PROVIDER_NAME = "PROVIDER_NAME"
        private
        const val PROVIDER_PHONE = "PROVIDER_PHONE"
        private
        const val PROVIDER_SEATS = "PROVIDER_SEATS"
        private
        const val PROVIDER_STREET = "PROVIDER_STREET"
        private
        const val PROVIDER_TIME = "PROVIDER_TIME"
        private
        const val HAS_TRIP = "HAS_TRIP"
        private
        const val USER_TYPE = "TYPE"
        private
        const val PASSWORD = "PASSWORD"
        const val SESSION_PREF_NAME = "session_pref"
    }
}
