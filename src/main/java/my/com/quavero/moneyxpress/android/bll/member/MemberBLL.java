package my.com.quavero.moneyxpress.android.bll.member;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.member.MemberInfo;

/**
 * Client for the card holder web service calls. Most calls add a fixed businessType of "visa2u"
 * before their own parameters. The three amount lookups and topUpCardHolder's sibling getters are
 * the exceptions that send only grossAmount.
 */
public class MemberBLL
{
	private Context _context;
	
	/**
	 * Instantiates a new member bll.
	 * 
	 * @param context
	 *            the context
	 */
	public MemberBLL(Context context)
	{
		_context = context;
	}
	
	/**
	 * Gets the duplicate card no.
	 * 
	 * @param cardNo
	 *            the card no
	 * @return the duplicate card no
	 * @throws Exception
	 *             the exception
	 */
	public List<MemberInfo.Member> getDuplicateCardNo(String cardNo) throws Exception
	{
		// A helper and an ordered parameter map are created per call. The instance keeps only the
		// context between calls.
		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		// businessType is put first on every call that sends it. The map is a LinkedHashMap, so it
		// stays first in the parameter order.
		methodParams.put("businessType", "visa2u");
		methodParams.put("cardNo", cardNo);
		// Same service-call pattern for a list as in the other lookups: method name, root element,
		// row element and row class go together.
		List<MemberInfo.Member> result = carserServiceHelper.callList("GetDuplicateCardNoXML", methodParams, "MemberInfo", "Member", MemberInfo.Member.class);
		return result;
	}
	
	/**
	 * Gets the card holder by no.
	 * 
	 * @param cardNo
	 *            the card no
	 * @return the card holder by no
	 * @throws Exception
	 *             the exception
	 */
	public List<MemberInfo.Member> getCardHolderByCardNo(String cardNo) throws Exception
	{
		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("cardNo", cardNo);
		List<MemberInfo.Member> result = carserServiceHelper.callList("GetCardHolderByCardNoXML", methodParams, "MemberInfo", "Member", MemberInfo.Member.class);
		return result;
	}
	
	/**
	 * Gets the card holder by keyword.
	 * 
	 * @param userId
	 *            the user id
	 * @param keyword
	 *            the keyword
	 * @return the card holder by keyword
	 * @throws Exception
	 *             the exception
	 */
	public List<MemberInfo.Member> getCardHolderByKeyword(String userId, String keyword) throws Exception
	{
		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		methodParams.put("keyword", keyword);
		List<MemberInfo.Member> result = carserServiceHelper.callList("GetCardHolderByKeywordXML", methodParams, "MemberInfo", "Member", MemberInfo.Member.class);
		return result;
	}
	
	/**
	 * Sends only grossAmount, with no businessType, and returns the service's string as is. No
	 * numeric parsing is done here, so callers get text.
	 */
	public String getCreditByVisaCommRate(double grossAmount) throws Exception
	{
		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		// grossAmount is autoboxed to a Double in the map. Its conversion to the request format is
		// left to the helper.
		methodParams.put("grossAmount", grossAmount);
		String result = carserServiceHelper.callString("GetCreditByVisaCommRate", methodParams);
		return result;
	}
	
	/**
	 * Same shape as getCreditByVisaCommRate but calls GetCardHolderComm. The result is returned as
	 * text.
	 */
	public String getCommission(double grossAmount) throws Exception
	{
		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("grossAmount", grossAmount);
		String result = carserServiceHelper.callString("GetCardHolderComm", methodParams);
		return result;
	}
	
	/**
	 * Same shape again, calling GetCardHolderGST.
	 */
	public String getGST(double grossAmount) throws Exception
	{
		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("grossAmount", grossAmount);
		String result = carserServiceHelper.callString("GetCardHolderGST", methodParams);
		return result;
	}
	
	/**
	 * Register card holder.
	 * 
	 * @param userId
	 *            the user id
	 * @param name
	 *            the name
	 * @param icNo
	 *            the ic no
	 * @param passportNo
	 *            the passport no
	 * @param phoneCountryCode
	 *            the phone country code
	 * @param phone
	 *            the phone
	 * @param dateOfBirthString
	 *            the date of birth string
	 * @param gender
	 *            the gender
	 * @param address
	 *            the address
	 * @param postcode
	 *            the postcode
	 * @param state
	 *            the state
	 * @param country
	 *            the country
	 * @param cardNo
	 *            the card no
	 * @param title
	 *            the title
	 * @param position
	 *            the position
	 * @param email
	 *            the email
	 * @param compName
	 *            the company name
	 * @param compAddress
	 *            the company address
	 * @param compPostcode
	 *            the company postcode
	 * @param compState
	 *            the company state
	 * @param compCountry
	 *            the company country
	 * @param compPhone
	 *            the company phone
	 * @param businessNature
	 *            the business nature
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public String registerCardHolder(String userId, String name, String icNo, String passportNo, String phoneCountryCode, String phone, String nationality,
			String dateOfBirthString, String gender, String address, String postcode, String state, String country, String cardNo, String title, String others, String email, String motherMaidenName,
			
			String occupationType, String position, String compName, String compAddress, String compPostcode, String compState, String compCountry, String compPhone, String compPhoneCountryCode,
			String compPhoneExt, String businessNature) throws Exception
	{
		// Every argument is sent, including ones documented above and ones that are not. A null
		// argument is put as a null value, not left out.
		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		// Key order follows the put sequence: businessType, identity, address and card fields,
		// then occupation and company fields.
		methodParams.put("businessType", "visa2u");
		
		methodParams.put("userId", userId);
		methodParams.put("name", name);
		methodParams.put("icNo", icNo);
		methodParams.put("passportNo", passportNo);
		methodParams.put("phoneCountryCode", phoneCountryCode);
		methodParams.put("phone", phone);
		
		methodParams.put("nationality", nationality);
		methodParams.put("dateOfBirthString", dateOfBirthString);
		methodParams.put("gender", gender);
		methodParams.put("address", address);
		methodParams.put("postcode", postcode);
		methodParams.put("state", state);
		methodParams.put("country", country);
		methodParams.put("cardNo", cardNo);
		methodParams.put("title", title);
		
		methodParams.put("others", others);
		methodParams.put("email", email);
		
		methodParams.put("motherMaidenName", motherMaidenName);
		
		methodParams.put("occupationType", occupationType);
		methodParams.put("position", position);
		
		methodParams.put("compName", compName);
		methodParams.put("compAddress", compAddress);
		methodParams.put("compPostcode", compPostcode);
		methodParams.put("compState", compState);
		methodParams.put("compCountry", compCountry);
		methodParams.put("compPhone", compPhone);
		methodParams.put("compPhoneCountryCode", compPhoneCountryCode);
		methodParams.put("compPhoneExt", compPhoneExt);
		methodParams.put("businessNature", businessNature);
		
		// The service result string is returned unchanged. No success check is made here.
		String result = carserWsServiceHelper.callString("RegisterCardHolder", methodParams);
		return result;
	}
	
	/**
	 * Save card holder photo.
	 * 
	 * @param userId
	 *            the user id
	 * @param memberNo
	 *            the member no
	 * @param photo
	 *            the photo
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	public boolean saveCardHolderPhoto(String userId, String memberNo, byte[] photo) throws Exception
	{
		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		
		methodParams.put("userId", userId);
		methodParams.put("memberNo", memberNo);
		// The photo bytes go into the map as a byte array. How they are encoded for the request is
		// up to the helper.
		methodParams.put("photo", photo);
		
		boolean result = carserWsServiceHelper.callBoolean("SaveCardHolderPhoto", methodParams);
		return result;
	}
	
	/**
	 * Sends the amount together with the caller's credit and gst values. Nothing here checks that
	 * they match what getCreditByVisaCommRate or getGST returned, so the caller must pass
	 * consistent figures.
	 */
	public boolean topUpCardHolder(String userId, String cardNo, double grossAmount, double credit, double gst) throws Exception
	{
		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		
		methodParams.put("userId", userId);
		methodParams.put("cardNo", cardNo);
		// The three doubles are autoboxed. No rounding is applied before sending.
		methodParams.put("grossAmount", grossAmount);
		methodParams.put("credit", credit);
		methodParams.put("gst", gst);
		
		boolean result = carserWsServiceHelper.callBoolean("TopUpCardHolder", methodParams);
		return result;
	}
	
	/**
	 * Generate card holder report.
	 * 
	 * @param memberNo
	 *            the member account no
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public String generateCardHolderReport(String memberNo) throws Exception
	{
		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		
		methodParams.put("memberNo", memberNo);
		
		String result = carserWsServiceHelper.callString("GenerateCardHolderReport", methodParams);
		return result;
	}
	
	/**
	 * Generate KYC report.
	 * 
	 * @param kycNo
	 *            the kyc no
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public String generateKYCReport(String kycNo) throws Exception
	{
		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		
		methodParams.put("kycNo", kycNo);
		
		String result = carserWsServiceHelper.callString("GenerateKYCReport", methodParams);
		return result;
	}
	
	/**
	 * Generate KYC SI report.
	 * 
	 * @param kycNo
	 *            the kyc no
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public String generateSIReport(String kycNo) throws Exception
	{
		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		
		methodParams.put("kycNo", kycNo);
		
		// The Java method name says SI report, but the service method called is
		// GenerateKYCSIReport.
		String result = carserWsServiceHelper.callString("GenerateKYCSIReport", methodParams);
		return result;
	}
	
	public List<MemberInfo.Member> getCardHolderByUserID(String userId) throws Exception
	{
		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		List<MemberInfo.Member> result = carserServiceHelper.callList("GetCardHolderByUserIDXML", methodParams, "MemberInfo", "Member", MemberInfo.Member.class);
		return result;
	}
}
