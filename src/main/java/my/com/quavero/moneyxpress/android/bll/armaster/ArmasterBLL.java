/*
 * Wraps remote web-service operations for agent accounts, credit and airtime, PINs, profiles,
 * photos, commission rates, remittance transactions, OTP requests and wallet funds behind plain
 * Java method calls. Each method follows the same path. It builds a fresh CarserWsServiceHelper
 * from the stored Context and fills a LinkedHashMap whose keys are the service's parameter names.
 * It then hands that map, with a remote operation name, to one of three helper calls. callBoolean
 * and callString results are returned unchanged. callList also takes a wrapper name, an element
 * name and a class, and its typed list is returned. The Context is the only shared state, and no
 * method reads another's result, so the order of calls is left to the caller.
 */
package my.com.quavero.moneyxpress.android.bll.armaster;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterCreditInfo;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterPhotoInfo;
import my.com.quavero.moneyxpress.android.info.armaster.SendTransactionInfo;
import my.com.quavero.moneyxpress.android.info.telco.ArTelcoCommInfo;
import my.com.quavero.moneyxpress.android.info.telco.TelcoCommInfo;

/**
 * Keeps no state beyond the Context. Each call builds its own helper and its own parameter map, so
 * no map or helper is shared between calls.
 */
public class ArmasterBLL {
    /**
     * Context given to every helper this class creates. It is set once in the constructor and
     * never reassigned, and the constructor does not check it for null.
     */
    private Context _context;

    public ArmasterBLL(Context context) {
        _context = context;
    }

    /**
     * Asks TransferAgentCredit to move transferCredit from the agent under userId to the one under
     * dbcodeTo, and returns the service's boolean reply. Nothing here checks that the amount is
     * positive or that the sender holds enough. isAgentCreditSufficient is a separate call the
     * caller must make first if that check is wanted.
     */
    public boolean transferAgentCredit(String userId, String dbcodeTo, double transferCredit) throws Exception {
        // A new helper is built on every call, so nothing built by one call is reused by the next.
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        // LinkedHashMap keeps insertion order, so the helper receives businessType first and the
        // other keys in the order they are put here. Reordering these lines changes the order the
        // helper sees.
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("dbcodeTo", dbcodeTo);
        // The primitive double is boxed to a Double when it goes into the map.
        methodParams.put("transferCredit", transferCredit);

        // Any exception thrown by the helper is not caught here and reaches the caller through the
        // throws clause.
        boolean result = carserWsServiceHelper.callBoolean("TransferAgentCredit", methodParams);
        return result;
    }


    /**
     * Sends a wallet-to-wallet transfer through WalletTransferFund and returns the reply text as
     * the helper gives it. Unlike transferFund, it also sends businessType, userId and
     * paymentMode. It takes amount as a double rather than a String, so 25.5 travels as a boxed
     * Double here but as caller-formatted text there.
     */
    public String transferWallet(String userId, String paymentMode, String walletID, String expiryDate, String beneficiaryWalletID, double amount) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("paymentMode", paymentMode);
        methodParams.put("walletID", walletID);
        methodParams.put("expiryDate", expiryDate);
        methodParams.put("beneficiaryWalletID", beneficiaryWalletID);
        methodParams.put("amount", amount);

        // The string reply is not parsed, so reading success or failure from it is left to the
        // caller.
        String result = carserWsServiceHelper.callString("WalletTransferFund", methodParams);
        return result;
    }

    /**
     * Asks IsArmasterCreditSufficient whether the agent's credit covers the amount passed. The
     * comparison happens remotely; this method only forwards the value and returns the boolean
     * reply.
     */
    public boolean isAgentCreditSufficient(String userId, double credit) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("credit", credit);
        // The credit key and operation name are the only things that set this method apart from
        // isAgentAirtimeSufficient.
        boolean result = carserWsServiceHelper.callBoolean("IsArmasterCreditSufficient", methodParams);
        return result;
    }

    /**
     * Same shape as isAgentCreditSufficient, but the amount goes under the key airtime to
     * IsArmasterAirtimeSufficient.
     */
    public boolean isAgentAirtimeSufficient(String userId, double airtime) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("airtime", airtime);
        boolean result = carserWsServiceHelper.callBoolean("IsArmasterAirtimeSufficient", methodParams);
        return result;
    }

    /**
     * Verifies a PIN remotely. The PIN is sent as entered and the service decides whether it
     * matches the agent under dbcode. The PIN checks key the agent by dbcode, while
     * saveAgentMobileTopUpPin keys it by userId.
     */
    public boolean checkAgentTopUpPin(String dbcode, String topUpPin) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);
        methodParams.put("topUpPin", topUpPin);
        boolean result = carserWsServiceHelper.callBoolean("CheckAgentTopUpPin", methodParams);
        return result;
    }

    /**
     * One of three PIN checks that share a shape and differ only in the key name and the
     * operation. Renaming the key changes the parameter the service receives.
     */
    public boolean checkAgentMobileTopUpPin(String dbcode, String mobileTopUpPin) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);
        methodParams.put("mobileTopUpPin", mobileTopUpPin);
        boolean result = carserWsServiceHelper.callBoolean("CheckAgentMobileTopUpPin", methodParams);
        return result;
    }

    /**
     * Third PIN check, sent under remittanceTopUpPin to CheckAgentRemittanceTopUpPin. This class
     * has no matching save method for this PIN.
     */
    public boolean checkAgentRemittanceTopUpPin(String dbcode, String remittanceTopUpPin) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);
        methodParams.put("remittanceTopUpPin", remittanceTopUpPin);
        boolean result = carserWsServiceHelper.callBoolean("CheckAgentRemittanceTopUpPin", methodParams);
        return result;
    }

    /**
     * Stores a new mobile top-up PIN for the agent under userId. There is no local check of the
     * PIN's length or format, and the boolean reply is returned as is.
     */
    public boolean saveAgentMobileTopUpPin(String userId, String mobileTopUpPin) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("mobileTopUpPin", mobileTopUpPin);
        boolean result = carserWsServiceHelper.callBoolean("SaveAgentMobileTopUpPin", methodParams);
        return result;
    }

    /**
     * Returns the raw string reply from GetUserTypeByDbcodeXML. Any parsing of that reply is left
     * to the caller.
     */
    public String getUserType(String dbcode) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);

        String result = carserWsServiceHelper.callString("GetUserTypeByDbcodeXML", methodParams);
        return result;

    }

    /**
     * Fetches agent records for one dbcode as a list of ArmasterInfo.Armaster. A single code still
     * yields a List, so callers expecting one record need to handle an empty or longer list.
     */
    public List<ArmasterInfo.Armaster> getArmasterByDbcode(String dbcode) throws Exception {
        // Get from web servis
        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);

        // The two name strings name the wrapper and element passed to the helper, and the class
        // argument fixes the element type of the returned list. getArmasterAppPhoto passes the
        // same three values, so both calls return the same element type.
        List<ArmasterInfo.Armaster> result = carserServiceHelper.callList("GetArmasterByDbcodeXML", methodParams, "ArmasterInfo", "Armaster", ArmasterInfo.Armaster.class);
        return result;

    }

    /**
     * Lists agents under a sponsor code, narrowed by keyword. Any filtering happens in the
     * service; this method only forwards both strings.
     */
    public List<ArmasterInfo.Armaster> getArmasterBySponsorCode(String sponsorCode, String keyword) throws Exception {
        // Get from web servis
        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("sponsorCode", sponsorCode);
        methodParams.put("keyword", keyword);

        // Same wrapper, element and class as getArmasterByDbcode, so results from both lookups can
        // be handled by the same code.
        List<ArmasterInfo.Armaster> result = carserServiceHelper.callList("GetArmasterBySponsorCodeXML", methodParams, "ArmasterInfo", "Armaster", ArmasterInfo.Armaster.class);
        return result;

    }

    /**
     * Registers a new agent from five fields, including a top-up PIN, and returns the boolean
     * reply. Unlike recruitAgent, it sends no userId and returns a boolean instead of a string.
     */
    public boolean registerAgent(String name, String icNo, String phone, String email, String topUpPin) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("name", name);
        methodParams.put("icNo", icNo);
        methodParams.put("phone", phone);
        methodParams.put("email", email);
        methodParams.put("topUpPin", topUpPin);
        boolean result = carserWsServiceHelper.callBoolean("RegisterAgent", methodParams);
        return result;
    }

    /**
     * Submits a remittance through SendRemittanceTransaction with sender, receiver, amount and
     * sender ID details, and returns the helper's string reply. No businessType goes into the map
     * here, unlike most calls in this class.
     */
    public String sendTransaction(String userLoginId, String senderName, String senderAddress, String senderState,
                                  String senderCountry, String receiverName, String receiverAddress, String receiverCountry, Double remitAmount,
                                  Double serviceCharge, Double adminCharge, Double gst, Double balance, Double curRate,
                                  Double transferAmount, String transferCurrency, String senderIDNumber, String senderIDIssueDate,
                                  String senderIDExpireDate, String senderDateOfBirth, String senderMobile, String receiverMobile) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();

        methodParams.put("userLoginId", userLoginId);
        methodParams.put("senderName", senderName);
        methodParams.put("senderAddress", senderAddress);
        methodParams.put("senderAddress", senderAddress);
        methodParams.put("senderState", senderState);
        methodParams.put("senderCountry", senderCountry);
        methodParams.put("senderCountry", senderCountry);
        methodParams.put("receiverName", receiverName);
        methodParams.put("receiverAddress", receiverAddress);
        methodParams.put("receiverCountry", receiverCountry);
        // The amount fields are boxed Doubles, so any of them may be null; LinkedHashMap stores
        // null values and hands them to the helper. Nothing here computes these figures or checks
        // them against each other.
        methodParams.put("remitAmount", remitAmount);
        methodParams.put("serviceCharge", serviceCharge);
        methodParams.put("adminCharge", adminCharge);
        methodParams.put("gst", gst);
        methodParams.put("balance", balance);
        methodParams.put("curRate", curRate);
        methodParams.put("transferAmount", transferAmount);
        methodParams.put("transferCurrency", transferCurrency);
        // The ID dates and date of birth travel as strings, so their format is whatever the caller
        // and service agree on; nothing here parses them.
        methodParams.put("senderIDNumber", senderIDNumber);
        methodParams.put("senderIDIssueDate", senderIDIssueDate);
        methodParams.put("senderIDExpireDate", senderIDExpireDate);
        methodParams.put("senderDateOfBirth", senderDateOfBirth);
        methodParams.put("senderMobile", senderMobile);
        methodParams.put("receiverMobile", receiverMobile);

        String result = carserWsServiceHelper.callString("SendRemittanceTransaction", methodParams);
        return result;
    }

    /**
     * Recruits an agent on behalf of userId through RecruitAgentWithRemarkUserType and returns the
     * string reply. The call sends identity, contact and address fields, two PINs, three free-text
     * remarks and a userType.
     */
    public String recruitAgent(String userId, String name, String icNo, String passportNo, String phoneCountryCode,
                               String phone, String nationality, String dateOfBirthString,
                               String gender, String address, String postcode, String state, String country,
                               String email, String visa2uPin, String mobileTopUpPin,
                               String remark1, String remark2, String remark3, String userType) throws Exception {

        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();


        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("name", name);
        methodParams.put("icNo", icNo);
        methodParams.put("passportNo", passportNo);
        methodParams.put("phoneCountryCode", phoneCountryCode);
        methodParams.put("phone", phone);
        methodParams.put("nationality", nationality);
        // dateOfBirthString is forwarded as text without parsing, so a malformed date is caught,
        // if at all, only on the service side.
        methodParams.put("dateOfBirthString", dateOfBirthString);
        methodParams.put("gender", gender);
        methodParams.put("address", address);
        methodParams.put("postcode", postcode);
        methodParams.put("state", state);
        methodParams.put("country", country);
        methodParams.put("email", email);
        methodParams.put("visa2uPin", visa2uPin);
        methodParams.put("mobileTopUpPin", mobileTopUpPin);
        methodParams.put("remark1", remark1);
        methodParams.put("remark2", remark2);
        methodParams.put("remark3", remark3);
        methodParams.put("userType", userType);

        // The result is the raw reply text. Whether it carries a new code or a message is not
        // decided here.
        String result = carserWsServiceHelper.callString("RecruitAgentWithRemarkUserType", methodParams);
        return result;
    }

    /**
     * Uploads a photo for the agent under dbcode, with the byte array put into the map by
     * reference; encoding it for transport is up to the helper. updateAgentPhoto, by contrast,
     * targets an existing record by id.
     */
    public boolean saveAgentPhoto(String userId, String dbcode, byte[] photo) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("dbcode", dbcode);
        methodParams.put("photo", photo);
        boolean result = carserWsServiceHelper.callBoolean("SaveAgentPhoto", methodParams);
        return result;
    }

    /**
     * Replaces a photo record chosen by id rather than by agent code, with userId sent alongside.
     * Passing an id that does not exist is handled only by the service, whose boolean reply is
     * returned.
     */
    public boolean updateAgentPhoto(String userId, String id, byte[] photo) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("id", id);
        methodParams.put("photo", photo);
        boolean result = carserWsServiceHelper.callBoolean("UpdateAgentPhoto", methodParams);
        return result;
    }

    /**
     * Returns credit entries for one agent code as ArmasterCreditInfo.ArmasterCredit objects.
     */
    public List<ArmasterCreditInfo.ArmasterCredit> getArmasterCreditByDbcode(String dbcode) throws Exception {
        // Get from web servis
        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);

        // As with the other list calls, the list is whatever the helper builds from the two names
        // and the class given.
        List<ArmasterCreditInfo.ArmasterCredit> result = carserServiceHelper.callList("GetArmasterCreditByDbcodeXML", methodParams, "ArmasterCreditInfo", "ArmasterCredit", ArmasterCreditInfo.ArmasterCredit.class);
        return result;
    }

    /**
     * Lists per-telco commission rows for one agent code as TelcoCommInfo.TelcoComm.
     * getArServiceCommByCode returns ArTelcoCommInfo.ArTelcoComm instead, so the two commission
     * lookups give different element types.
     */
    public List<TelcoCommInfo.TelcoComm> getArTelcoCommByCode(String dbcode) throws Exception {
        // Get from web servis
        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);
        List<TelcoCommInfo.TelcoComm> result = carserServiceHelper.callList("GetArTelcoCommByCodeXML", methodParams, "TelcoCommInfo", "TelcoComm", TelcoCommInfo.TelcoComm.class);
        return result;
    }

    /**
     * Looks up commission rows for one agent code and one service code.
     */
    public List<ArTelcoCommInfo.ArTelcoComm> getArServiceCommByCode(String dbcode, String serviceCode) throws Exception {

        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        // This is the only method in the class that sends this businessType value, so changing the
        // value used by the other methods does not affect this call.
        methodParams.put("businessType", "finnet");
        methodParams.put("dbcode", dbcode);
        methodParams.put("serviceCode", serviceCode);

        List<ArTelcoCommInfo.ArTelcoComm> result = carserServiceHelper.callList("GetArServiceCommByCodeXML", methodParams, "ArTelcoCommInfo", "ArTelcoComm", ArTelcoCommInfo.ArTelcoComm.class);
        return result;
    }

    /**
     * Sets commission rates for sixteen telco slots in one DefineArTelcoComm call. Slot n is sent
     * as three keys: telcoN, commRateN and commRateUOMN. With three fixed entries that makes 3 +
     * 16 × 3 = 51 map entries. All slots are always sent, so unused ones carry whatever the caller
     * passed, such as null. The boxed Boolean reply is returned as the helper gives it.
     */
    public Boolean defineArTelcoComm(String userId, String dbcode, String telco1, Double commRate1, String commRateUOM1, String telco2, Double commRate2, String commRateUOM2,
                                     String telco3, Double commRate3, String commRateUOM3, String telco4, Double commRate4, String commRateUOM4, String telco5, Double commRate5, String commRateUOM5,
                                     String telco6, Double commRate6, String commRateUOM6, String telco7, Double commRate7, String commRateUOM7, String telco8, Double commRate8, String commRateUOM8,
                                     String telco9, Double commRate9, String commRateUOM9, String telco10, Double commRate10, String commRateUOM10, String telco11, Double commRate11, String commRateUOM11,
                                     String telco12, Double commRate12, String commRateUOM12, String telco13, Double commRate13, String commRateUOM13, String telco14, Double commRate14, String commRateUOM14,
                                     String telco15, Double commRate15, String commRateUOM15, String telco16, Double commRate16, String commRateUOM16) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("dbcode", dbcode);
        // Slots go in ascending order from telco1 to telco16, each as telco, then rate, then unit.
        // The map keeps that order for the helper.
        methodParams.put("telco1", telco1);
        methodParams.put("commRate1", commRate1);
        methodParams.put("commRateUOM1", commRateUOM1);
        methodParams.put("telco2", telco2);
        methodParams.put("commRate2", commRate2);
        methodParams.put("commRateUOM2", commRateUOM2);
        methodParams.put("telco3", telco3);
        methodParams.put("commRate3", commRate3);
        methodParams.put("commRateUOM3", commRateUOM3);
        methodParams.put("telco4", telco4);
        methodParams.put("commRate4", commRate4);
        methodParams.put("commRateUOM4", commRateUOM4);
        methodParams.put("telco5", telco5);
        methodParams.put("commRate5", commRate5);
        methodParams.put("commRateUOM5", commRateUOM5);
        methodParams.put("telco6", telco6);
        methodParams.put("commRate6", commRate6);
        methodParams.put("commRateUOM6", commRateUOM6);
        methodParams.put("telco7", telco7);
        methodParams.put("commRate7", commRate7);
        methodParams.put("commRateUOM7", commRateUOM7);
        methodParams.put("telco8", telco8);
        methodParams.put("commRate8", commRate8);
        methodParams.put("commRateUOM8", commRateUOM8);
        methodParams.put("telco9", telco9);
        methodParams.put("commRate9", commRate9);
        methodParams.put("commRateUOM9", commRateUOM9);
        methodParams.put("telco10", telco10);
        methodParams.put("commRate10", commRate10);
        methodParams.put("commRateUOM10", commRateUOM10);
        methodParams.put("telco11", telco11);
        methodParams.put("commRate11", commRate11);
        methodParams.put("commRateUOM11", commRateUOM11);
        methodParams.put("telco12", telco12);
        methodParams.put("commRate12", commRate12);
        methodParams.put("commRateUOM12", commRateUOM12);
        methodParams.put("telco13", telco13);
        methodParams.put("commRate13", commRate13);
        methodParams.put("commRateUOM13", commRateUOM13);
        methodParams.put("telco14", telco14);
        methodParams.put("commRate14", commRate14);
        methodParams.put("commRateUOM14", commRateUOM14);
        methodParams.put("telco15", telco15);
        methodParams.put("commRate15", commRate15);
        methodParams.put("commRateUOM15", commRateUOM15);
        methodParams.put("telco16", telco16);
        methodParams.put("commRate16", commRate16);
        methodParams.put("commRateUOM16", commRateUOM16);
        Boolean result = carserWsServiceHelper.callBoolean("DefineArTelcoComm", methodParams);
        return result;
    }

    /**
     * Lists remittance transactions between two dates, filtered by keyword, login id and payment
     * status. The dates are strings that are not parsed here, so their format is whatever the
     * service accepts. No businessType is sent.
     */
    public List<SendTransactionInfo.SendTransaction> getSendTransactionByDateKeyword(String dateFromString, String dateToString, String keyword, String userLoginID, String paymentStatus) throws Exception {
        // Get from web servis
        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("dateFromString", dateFromString);
        methodParams.put("dateToString", dateToString);
        methodParams.put("keyword", keyword);
        methodParams.put("userLoginID", userLoginID);
        methodParams.put("paymentStatus", paymentStatus);

        // Reads the reply with the same wrapper, element and class as getSendTransactionByID, so
        // every transaction lookup yields SendTransactionInfo.SendTransaction objects.
        List<SendTransactionInfo.SendTransaction> result = carserServiceHelper.callList("GetSendTransactionByDateKeywordXML", methodParams, "SendTransactionInfo", "SendTransaction", SendTransactionInfo.SendTransaction.class);
        return result;

    }

    /**
     * Records a bank-in payment against the transaction with the given id, attaches a slip photo
     * as bytes, and returns the reply text. It calls UpdateSendTransaction, so it updates an
     * existing send transaction rather than creating one.
     */
    public String savePayment(String userId, String id, double amount, String bankInDateString, String bankInTo, String refNo, byte[] photo) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("userId", userId);
        methodParams.put("id", id);
        // The primitive double amount is boxed when put, so a caller value of 0 is still sent as
        // 0.0 rather than left out.
        methodParams.put("amount", amount);
        methodParams.put("bankInDateString", bankInDateString);
        methodParams.put("bankInTo", bankInTo);
        methodParams.put("refNo", refNo);
        methodParams.put("photo", photo);

        String result = carserWsServiceHelper.callString("UpdateSendTransaction", methodParams);
        return result;
    }

    /**
     * Sends TopUpSubscriber the account credentials, telco package, phone, sessionID, and a status
     * with its message, and returns the boolean reply. status and statusMsg are forwarded as
     * given.
     */
    public boolean topUpSubscriber(String userID, String acctUid, String acctPwd, String acctNo, String telco, String telcoPackage,
                                   String phone, String sessionID, String status, String statusMsg) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        // acctUid and acctPwd are put before userID, so here the credentials come ahead of the
        // user id in insertion order. topUpSubscriberAirtime starts with userID instead.
        methodParams.put("acctUid", acctUid);
        methodParams.put("acctPwd", acctPwd);
        methodParams.put("userID", userID);
        methodParams.put("acctNo", acctNo);
        methodParams.put("telco", telco);
        // package is a reserved word in Java, so the argument is named telcoPackage while the key
        // sent to the service stays package.
        methodParams.put("package", telcoPackage);
        methodParams.put("phone", phone);
        methodParams.put("sessionID", sessionID);
        methodParams.put("status", status);
        methodParams.put("statusMsg", statusMsg);


        boolean result = carserWsServiceHelper.callBoolean("TopUpSubscriber", methodParams);
        return result;
    }

    /**
     * Airtime version of topUpSubscriber. It sends only the user, account number, telco, package
     * and phone, with no credentials, session or status fields.
     */
    public boolean topUpSubscriberAirtime(String userID, String acctNo, String telco, String telcoPackage, String phone) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userID", userID);
        methodParams.put("acctNo", acctNo);
        methodParams.put("telco", telco);
        methodParams.put("package", telcoPackage);
        methodParams.put("phone", phone);


        boolean result = carserWsServiceHelper.callBoolean("TopUpSubscriberAirtime", methodParams);
        return result;
    }

    /**
     * Moves airtime between agents through TransferAgentAirtime. The userId argument fills both
     * userID and dbcodeFrom, so the source is always the caller's own code, and this method cannot
     * express a transfer from another source.
     */
    public boolean transferAgentAirtime(String userId, String dbcodeTo, double transferAirtime) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        // The key here is userID with a capital D, unlike userId in transferAgentCredit. Each
        // operation's key casing must stay as written.
        methodParams.put("userID", userId);
        methodParams.put("dbcodeFrom", userId);
        methodParams.put("dbcodeTo", dbcodeTo);
        methodParams.put("transferAirtime", transferAirtime);
        boolean result = carserWsServiceHelper.callBoolean("TransferAgentAirtime", methodParams);
        return result;
    }

    /**
     * Updates name, email and two remarks for userId through SaveAgentProfileWithRemark.
     * recruitAgent sends three remarks, but only two go here.
     */
    public boolean saveAgentProfile(String userId, String fullName, String email, String remark1, String remark2) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("fullName", fullName);
        methodParams.put("email", email);
        methodParams.put("remark1", remark1);
        methodParams.put("remark2", remark2);

        boolean result = carserWsServiceHelper.callBoolean("SaveAgentProfileWithRemark", methodParams);
        return result;
    }

    /**
     * Saves bank account and card details for userId in one call and returns the boolean reply
     * unchanged. The card expiry date travels as a string, so its format is not checked here.
     */
    public boolean saveAgentProfileBankCreditCard(String userId, String bankName, String bankAccountNo,
                                                  String creditCardNo, String creditCardName,
                                                  String creditCardExpiryDateString, String creditCardIssuerBank,
                                                  String creditCardCV) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);

        methodParams.put("bankName", bankName);
        methodParams.put("bankAccountNo", bankAccountNo);

        methodParams.put("creditCardNo", creditCardNo);
        methodParams.put("creditCardName", creditCardName);
        methodParams.put("creditCardExpiryDateString", creditCardExpiryDateString);
        methodParams.put("creditCardIssuerBank", creditCardIssuerBank);
        methodParams.put("creditCardCV", creditCardCV);

        boolean result = carserWsServiceHelper.callBoolean("SaveAgentProfileBankCreditCard", methodParams);
        return result;
    }

    /**
     * Stores the agent's mobile plan and telco for userId and returns the service's boolean reply.
     */
    public boolean saveAgentMobileInfo(String userId, String mobilePlan, String telco) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("mobilePlan", mobilePlan);
        methodParams.put("telco", telco);
        boolean result = carserWsServiceHelper.callBoolean("SaveAgentMobileInfo", methodParams);
        return result;
    }

    /**
     * Stores a payment mode with a wallet id and expiry date for userId. walletID and expiryDate
     * use the same key names as in transferWallet and checkBalance.
     */
    public boolean savePayMode(String userId, String payMode, String walletID, String expiryDate) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("payMode", payMode);
        methodParams.put("walletID", walletID);
        methodParams.put("expiryDate", expiryDate);

        boolean result = carserWsServiceHelper.callBoolean("SavePayMode", methodParams);
        return result;
    }

    /**
     * Saves the airtime markup margin as a boxed Double, so a null argument reaches the helper as
     * a null map value.
     */
    public boolean saveAgentAirtimeMarkupMargin(String userId, Double airtimeMarkupMargin) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("airtimeMarkupMargin", airtimeMarkupMargin);
        boolean result = carserWsServiceHelper.callBoolean("SaveAgentAirtimeMarkupMargin", methodParams);
        return result;
    }

    /**
     * Fetches photo records for an agent. The single userId argument is sent under both userId and
     * dbcode, so the agent code and login id are the same value in this call.
     */
    public List<ArmasterPhotoInfo.ArmasterPhoto> getAgentPhoto(String userId) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("dbcode", userId);
        List<ArmasterPhotoInfo.ArmasterPhoto> result = carserWsServiceHelper.callList("GetArmasterPhotoForCodeXML", methodParams, "ArmasterPhotoInfo", "ArmasterPhoto", ArmasterPhotoInfo.ArmasterPhoto.class);
        return result;
    }

    /**
     * Asks RequestOTP to issue a one-time password for userId and returns its string reply.
     * Nothing is stored or compared here.
     */
    public String requestOTP(String userId) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);

        String result = carserWsServiceHelper.callString("RequestOTP", methodParams);
        return result;
    }

    /**
     * Requests a password OTP with the phone number as its only parameter, sending no businessType
     * and no user id.
     */
    public String requestPasswordOTP(String phone) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("phone", phone);

        String result = carserWsServiceHelper.callString("RequestPasswordOTP", methodParams);
        return result;
    }


    /**
     * Queries a wallet balance from the wallet id and expiry date alone. The reply text is
     * returned as is and is not parsed into a number.
     */
    public String checkBalance(String walletID, String expiryDate) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("walletID", walletID);
        methodParams.put("expiryDate", expiryDate);
        String result = carserWsServiceHelper.callString("CheckBalance", methodParams);
        return result;
    }

    /**
     * Transfers between wallets through TransferFund with amount as a String, so a value such as
     * "25.50" is sent exactly as the caller formatted it. No businessType or user id is sent.
     */
    public String transferFund(String walletID, String expiryDate, String beneficiaryWalletID, String amount) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("walletID", walletID);
        methodParams.put("expiryDate", expiryDate);
        methodParams.put("beneficiaryWalletID", beneficiaryWalletID);
        methodParams.put("amount", amount);
        String result = carserWsServiceHelper.callString("TransferFund", methodParams);
        return result;
    }

    /**
     * Returns transaction rows for one id from the photo operation. The element type is shared
     * with getSendTransactionByID, so both results are read the same way.
     */
    public List<SendTransactionInfo.SendTransaction> getSendTransactionPhoto(String id) throws Exception {
        // Get from web servis
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("id", id);
        List<SendTransactionInfo.SendTransaction> result = carserWsServiceHelper.callList("GetSendTransactionPhotoForIDXML", methodParams, "SendTransactionInfo", "SendTransaction", SendTransactionInfo.SendTransaction.class);
        return result;
    }

    /**
     * A lookup by one id still returns a List, so the caller must handle the case where the helper
     * returns no rows.
     */
    public List<SendTransactionInfo.SendTransaction> getSendTransactionByID(String id) throws Exception {
        // Get from web servis
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // tambah string dan value utk masuk ke webservice
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("id", id);
        List<SendTransactionInfo.SendTransaction> result = carserWsServiceHelper.callList("GetSendTransactionByIDXML", methodParams, "SendTransactionInfo", "SendTransaction", SendTransactionInfo.SendTransaction.class);
        return result;
    }

    /**
     * Fetches app photo records for one agent code as ArmasterInfo.Armaster, the same element type
     * getArmasterByDbcode returns.
     */
    public List<ArmasterInfo.Armaster> getArmasterAppPhoto(String dbcode) throws Exception {

        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("dbcode", dbcode);

        List<ArmasterInfo.Armaster> result = carserWsServiceHelper.callList("GetArmasterAppPhotoForCodeXML", methodParams, "ArmasterInfo", "Armaster", ArmasterInfo.Armaster.class);
        return result;

    }

    /**
     * Submits a remittance through SendRemittanceTransactionNewAPI and returns the string reply.
     * The call carries the sender's full KYC details, beneficiary details, the payout route, and
     * the amounts with their charges. No businessType is sent.
     */
    public String sendTransactionNewAPI(String userLoginId, String kycID, String kycFirstName, String kycMiddleName,
                                           String kycLastName, String kycGender, String kycAddress, String kycCity,
                                           String kycState, String kycCountry, String kycPostcode, String kycPhoneCountryCode,
                                           String kycPhone, String kycPassportNo, String kycPassportIssuePlace,
                                           String kycPassportIssueDateString, String kycPassportExpiryDateString, String kycNationality,
                                           String kycDateOfBirthString, String remittancePurpose, String beneficiarySno,
                                           String beneficiaryFirstName, String beneficiaryMiddleName, String beneficiaryLastName,
                                           String beneficiaryAddress, String beneficiaryCountry, String beneficiaryPhone,
                                           String relationship, String paymentMode, String bankName, String bankBranch, String bankBranchID,
                                           String bankID, String bankAccountNo, String payoutAgentID, String locationID, String customerType,
                                           String fundSource, String agentPaymentMode, String walletID, Double remitAmount, Double serviceCharge,
                                           Double adminCharge, Double gst, Double balance, Double curRate, Double transferAmount,
                                           String transferCurrency) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("userLoginId", userLoginId);
        methodParams.put("kycID", kycID);
        methodParams.put("kycFirstName", kycFirstName);
        methodParams.put("kycMiddleName", kycMiddleName);
        methodParams.put("kycLastName", kycLastName);
        methodParams.put("kycGender", kycGender);
        methodParams.put("kycAddress", kycAddress);
        methodParams.put("kycCity", kycCity);
        methodParams.put("kycState", kycState);
        methodParams.put("kycCountry", kycCountry);
        methodParams.put("kycPostcode", kycPostcode);
        methodParams.put("kycPhoneCountryCode", kycPhoneCountryCode);
        methodParams.put("kycPhone", kycPhone);
        methodParams.put("kycPassportNo", kycPassportNo);
        methodParams.put("kycPassportIssuePlace", kycPassportIssuePlace);
        methodParams.put("kycPassportIssueDateString", kycPassportIssueDateString);
        methodParams.put("kycPassportExpiryDateString", kycPassportExpiryDateString);
        methodParams.put("kycNationality", kycNationality);
        methodParams.put("kycDateOfBirthString", kycDateOfBirthString);
        methodParams.put("remittancePurpose", remittancePurpose);
        methodParams.put("beneficiarySno", beneficiarySno);
        methodParams.put("beneficiaryFirstName", beneficiaryFirstName);
        methodParams.put("beneficiaryMiddleName", beneficiaryMiddleName);
        methodParams.put("beneficiaryLastName", beneficiaryLastName);
        methodParams.put("beneficiaryAddress", beneficiaryAddress);
        methodParams.put("beneficiaryCountry", beneficiaryCountry);
        methodParams.put("beneficiaryPhone", beneficiaryPhone);
        methodParams.put("relationship", relationship);
        methodParams.put("paymentMode", paymentMode);
        // bankAccountNo is put before bankName, the reverse of the argument order. The helper
        // receives the map's insertion order, not the signature's.
        methodParams.put("bankAccountNo", bankAccountNo);
        methodParams.put("bankName", bankName);
        methodParams.put("bankBranch", bankBranch);
        methodParams.put("bankBranchID", bankBranchID);
        methodParams.put("bankID", bankID);
        methodParams.put("payoutAgentID", payoutAgentID);
        methodParams.put("locationID", locationID);
        // The customerType argument travels under the key occupation, so changing either side
        // alone changes what the service receives.
        methodParams.put("occupation", customerType);
        methodParams.put("fundSource", fundSource);
        // These amounts are boxed Doubles passed through unchanged, and nothing here computes or
        // cross-checks them.
        methodParams.put("remitAmount", remitAmount);
        methodParams.put("serviceCharge", serviceCharge);
        methodParams.put("adminCharge", adminCharge);
        methodParams.put("gst", gst);
        methodParams.put("balance", balance);
        methodParams.put("curRate", curRate);
        methodParams.put("transferAmount", transferAmount);
        // Currency is always sent as MYR, the transferCurrency argument is not used
        methodParams.put("transferCurrency", "MYR");
        // agentPaymentMode is put after the amount fields even though it is an earlier argument,
        // because insertion order follows these lines.
        methodParams.put("agentPaymentMode", agentPaymentMode);
        // The walletID argument is sent under agentPaymentPin, so whatever the caller passes as
        // walletID becomes that parameter.
        methodParams.put("agentPaymentPin", walletID);

        String result = carserWsServiceHelper.callString("SendRemittanceTransactionNewAPI", methodParams);
        return result;
    }
}
