/*
 * Wraps user-account web calls. Each method builds a new CarserWsServiceHelper from the stored
 * context, puts its arguments into an insertion-ordered map under fixed parameter names, and
 * returns the result of one named remote method. The methods are independent, so they can be
 * called in any order, and nothing is cached between calls.
 */
package my.com.quavero.moneyxpress.android.bll.user;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.user.UserInfo;

public class UserBLL {

    private Context _context;

    public UserBLL(Context context) {
        _context = context;
    }

    /**
     * Returns the service's string reply for a user id and password pair unchanged; the caller
     * interprets it.
     */
    public String login(String loginUid, String loginPwd) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("userId", loginUid);
        methodParamMap.put("userPwd", loginPwd);

        String result = carserWsServiceHelper.callString("GetUserByUserIdPwd", methodParamMap);

        return result;
    }

    /**
     * Works like login, but the account is looked up by phone number instead of user id.
     */
    public String loginByPhone(String loginPhone, String loginPwd) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("userPhone", loginPhone);
        methodParamMap.put("userPwd", loginPwd);

        String result = carserWsServiceHelper.callString("GetUserByUserPhonePwd", methodParamMap);

        return result;
    }

    public List<UserInfo.User> getUserByUserPhone(String userPhone) throws Exception {

        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("userPhone", userPhone);

        // A phone lookup returns a list whose elements are built as User objects.
        List<UserInfo.User> result = carserWsServiceHelper.callList("GetUserByUserPhoneXML", methodParamMap, "UserInfo", "User", UserInfo.User.class);

        return result;
    }

    /**
     * Sends the new password for userId and returns the service's boolean reply.
     */
    public boolean saveUserPassword(String userId, String password) throws Exception {

        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("userId", userId);
        methodParamMap.put("password", password);

        boolean result = carserWsServiceHelper.callBoolean("SaveUserPassword", methodParamMap);

        return result;

    }

}
