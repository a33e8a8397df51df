/*
 * Holds the server endpoints used by the activities. BookServicesSlot posts bookings to REQUESTS
 * and downloads the category-and-service list from CATEGORY.
 */
package com.lannolix.bhaiaah;

public class Config {
    static final String LOGIN_URL = "https://bookings.example/androidapp/login.php";
    static final String REG_URL = "https://bookings.example/androidapp/register.php";
    static final String REQUESTS = "http://bookings.example/androidapp/request.php";
    static final String RATING = "http://bookings.example/androidapp/rating.php";
    static final String SERVICE_HISTORY = "http://bookings.example/androidapp/serviceHistory.php";
    static final String FORGOT_PASSWORD = "http://bookings.example/androidapp/forgotPassword.php";
    static final String OFFERS = "http://bookings.example/androidapp/offers.php";
    static final String MNO_VERIFY = "http://bookings.example/androidapp/mobileVerify.php";
    static final String OTP_VERIFY = "http://bookings.example/androidapp/otpVerify.php";
    static final String CATEGORY = "http://bookings.example/androidapp/services.php";
}
