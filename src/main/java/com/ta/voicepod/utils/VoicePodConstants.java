/*
 * Holds the app's shared string keys and defaults in static fields: web service roots and endpoint
 * names, preference and intent keys, language codes, default site settings, tab titles and text
 * flags. Most are final, but BASE_URL, several endpoint names, LICENSE, the messages and the
 * isFromSpeech flag are plain statics, so any code in the process can reassign them and every
 * reader then sees the new value.
 */
package com.ta.voicepod.utils;

public class VoicePodConstants {
    /**
     * MOBILE and MOBILE_TEST are the two candidate service roots, and each ends in a slash.
     */
    public final static String MOBILE = "https://mobile.appservice.example/mobileservice/service1.svc/";
    public final static String MOBILE_TEST = "https://mobiletest.appservice.example/mobileservice/service1.svc/";

    /**
     * Not final and starts equal to MOBILE, so switching to the test service needs only an
     * assignment here; the relative endpoint names below have no leading slash and join it
     * directly, e.g. BASE_URL + LOGIN_URL.
     */
    public static String BASE_URL = "https://mobile.appservice.example/mobileservice/service1.svc/";
    public static String VOICEPOD_DATA = "voicepod";
    public static String REGISTER_URL = "register";
    public static String FORGOT_PASSWORD_URL = "resetpw";
    public static final String CHANGEPASS_URL = "chgpw";
    public static final String LOGIN_URL = "login";
    public static final String ACTIVE_ROOM = "activeroom";
    public static final String ROOM_LIST = "room";
    public static final String RESPONSE = "response";
    public static final String SPEECH_TEXT = "scoretext";
    public static final String MAINTENANCE_KEY = "maintenance_key";
    public static final String ROOM_KEY = "room_key";
    public static final String TAB_ID = "tabid";
    public static final String ROOM_NUMBER = "room_number";
    /**
     * Mutable copy that starts equal to DEFAULT_LICENSE.
     */
    public static String LICENSE = "7012";
    public static final String ROOM_NAME = "room_name";
    public static final String ROOM_TEMP_SCALE = "room_temp_scale";
    public static final String DEVICE_LANG = "device_lang";
    public static final String ROOM_PIN = "room_pin";
    public static final String PROMPT_SETTING = "prompt_setting";
    /**
     * Unlike the keys around it, this holds display text and is not final.
     */
    public static String My_Message = "Uploading Data..";
    public static String PASSWORD = "password";
    public static String LOGIN = "login";
    public static final String LAST_SYNC = "lastsync";
    public static final String HELP_URI = "http://mobile.appservice.example/helpconsole2012/HelpMobile/default.aspx?pageid=Welcome";


    //Languages constant
    public static final String DEDAULT_KEY = "DIF";
    /**
     * Each key matches the region part of its locale tag below: US and en-US, ES and es-ES, FR and
     * fr-FR, IT and it-IT.
     */
    public static final String ENGLISH_KEY = "US";
    public static final String SPANISH_KEY = "ES";
    public static final String FRANCE_KEY = "FR";
    public static final String ITALIAN_KEY = "IT";


    //Database Name
    public static final String DATABASE_NAME = "VoicePod.db";

    //Preference Name
    public static final String CLIENT_ID_PREF_KEY = "uder_id_pref_key";
    public static final String CLIENT_EMAIL = "email";
    public static final String CLIENT_PHONE_TYPE = "client_phone_type";
    public static final String CLIENT_COUNTRY = "client_country";
    /**
     * Locale tags in BCP 47 language-region form.
     */
    public static final String LANG_ENGLISH = "en-US";
    public static final String LANG_FRANCE = "fr-FR";
    public static final String LANG_SPANISH = "es-ES";
    public static final String LANG_ITALIAN = "it-IT";

    public static final String HANDS_FREE = "2";


    //Preferences for Site Information
    public static final String DEFALULT_IP = "demo.sitehost.example";
    /**
     * These defaults and the SITE_NAME_ preference keys below cover the same fields: address,
     * license, port, name and password.
     */
    public static final String DEFAULT_LICENSE = "7012";
    public static final String DEFAULT_PORT = "8800";
    public static final String DEFAULT_NAME = "Demo";
    public static final String DEFAULT_PASS = "<DEFAULT_SITE_PASSWORD>";


    public static final String SITE_NAME_IP = "site_name_ip";
    public static final String SITE_NAME_LICENSE = "site_name_license";
    public static final String SITE_NAME_PASSWORD = "site_name_password";
    public static final String SITE_NAME_PORT = "site_name_port";
    public static final String SITE_NAME_PREF = "site_name";
    public static final String SITE_NAME_SELECTED = "site_name_selected";
    public static final String ROW_ID = "id";


    /**
     * Capitalized words stored as text, not booleans; compare them with equals, since "Yes" and
     * "yes" differ.
     */
    public static final String YES = "Yes";
    public static final String NO = "No";


    //Preference name

    public static final String NO_OF_CUST_PROMPT = "number_of_promt";
    public static final String GENERAL_DISMISS_RESPONSE_SETTING = "dismiss_response";
    public static final String GENERAL_SPEECH_SETTING = "general_speech_setting";
    public static final String GENERAL_INTEGRATION_CODE_SETTING = "integrationcode";
    public static final String GENERAL_ANNCEMNT_SETTING = "general_announcement_setting";
    public static final String HISTORY_SETTING = "history_setting";
    public static final String HISTORY_SETTING_TEXT = "history_text";


//Home tabs contants

    public static final String SPEECH_FRAGMENT = "Speech";
    public static final String HISTORY_FRAGMENT = "History";
    public static final String FAVORITES_FRAGMENT = "Favorites";
    public static final String MORE_FRAGMENT = "More";
    public static final String ROOM_FRAGMENT = "Rooms";
    public static final String ROOM_DATA = "menudata.txt";
    /**
     * Text forms with a capital first letter; Boolean.parseBoolean accepts them without regard to
     * case, but Boolean.toString gives lower case, which would not equal these.
     */
    public static final String TRUE_TXT = "True";
    public static final String FALSE_TXT = "False";
    public static final String LAST_SYNC_WARN_DATE = "LastSyncWarnDateAndTime";
    public static final String SPEECH_SYNC_CMD_CHANGE = "SpeechSyncCmdChange";
    public static final String DEVICE_CONTAIN_UNSYNCED_CHANGE = "DeviceContainsUnsyncedChanges";
    /**
     * Each value equals the simple class name of the exception type it is named for, e.g.
     * getSimpleName() on an IOException returns IOException.
     */
    public static final String EXCEPTION_IO = "IOException";
    public static final String EXCEPTION_TIMEOUT = "ConnectTimeoutException";
    public static final String EXCEPTION_PROTOCOL = "ClientProtocolException";
    public static final String EXCEPTION_UNSUPPORTED = "UnsupportedEncodingException";
    public static final String EXCEPTION_PARSER = "ParseException";

    //Predefined constants
    public static final String RECOGNIZE = "recognize";
    public static final String RECOGNIZE_NAME = "recognize_name";
    public static final String RESPONSE_NAME = "response_name";
    public static final String IS_SITE_CHANGE = "site_change";
    public static final String IS_HFT = "ishft";
    public static final String HFT_VOICEPOD_SELECTED = "hft_voicepod_selected";
    //logout contants
    public static final String HISTORY_DATA = "history_data";

    /**
     * Process-wide mutable flag that starts false; any class can set it, and every later reader
     * sees the same value.
     */
    public static boolean isFromSpeech = false;

    public static final String HFT_VOICEPOD_LAVEL = "lavel";
}
