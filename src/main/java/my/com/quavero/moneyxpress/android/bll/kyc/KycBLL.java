/*
 * Wraps the Carser web service calls behind customer KYC. They cover registration in an older flat
 * form and a newer form with split names, photos and payout details. Other calls save a KYC photo,
 * search records, check a passport number or beneficiary limit, and load catalogue, agent, state
 * and city lookup lists. Each method builds a new CarserWsServiceHelper from the stored context
 * and fills a LinkedHashMap whose put order is the order the helper sees. Methods tied to a
 * business put the fixed businessType value first, while the four lookup lists omit it. Results
 * come back unchanged, and no exception is caught.
 */
package my.com.quavero.moneyxpress.android.bll.kyc;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.kyc.AgentInfo;
import my.com.quavero.moneyxpress.android.info.kyc.CatalogueInfo;
import my.com.quavero.moneyxpress.android.info.kyc.CityInfo;
import my.com.quavero.moneyxpress.android.info.kyc.KycInfo;
import my.com.quavero.moneyxpress.android.info.kyc.StateInfo;

public class KycBLL
{

	/**
	 * The only state. It is handed to every helper these methods create, so one instance can make
	 * any number of calls.
	 */
	private Context _context;

	public KycBLL(Context context)
	{
		_context = context;
	}

	/**
	 * Older registration form in which every field is a String. The purpose and payout check flags
	 * are turned into booleans before sending. Dates go out as the raw strings in
	 * dateOfBirthString and the passport date fields. The service's string reply is returned as
	 * is.
	 */
	public String registerKYC(String userId, String name, String icNo, String passportNo, String phoneCountryCode, String phone, String nationality,
			String dateOfBirthString, String gender, String address, String postcode, String state, String country, String passportIssueDateString,
			String passportExpiryDateString, String compName, String compAddress, String familyMaintenanceCheck, String savingsCheck, String medicalCheck,
			String businessCheck, String educationCheck, String travellingCheck, String othersCheck, String othersRemark, String countryToRemit,
			String beneficiaryName, String beneficiaryIcNo, String beneficiaryAddress, String beneficiaryPhone, String beneficiaryRelationship,
			String accountCreditingCheck, String bankName, String bankAccountNo, String cashPickUpCheck, String agentName, String district) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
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
		methodParams.put("passportIssueDateString", passportIssueDateString);
		methodParams.put("passportExpiryDateString", passportExpiryDateString);
		methodParams.put("compName", compName);
		methodParams.put("compAddress", compAddress);
		// Boolean.parseBoolean gives true only for "true" in any letter case. "TRUE" gives true,
		// while "1", "yes", "" or null give false, so any other marker from the caller registers
		// that purpose as unchecked.
		methodParams.put("familyMaintenance", Boolean.parseBoolean(familyMaintenanceCheck));
		// The put order here is education before savings and travelling before medical, which
		// differs from the signature. The map follows these lines.
		methodParams.put("education", Boolean.parseBoolean(educationCheck));
		methodParams.put("savings", Boolean.parseBoolean(savingsCheck));
		methodParams.put("travelling", Boolean.parseBoolean(travellingCheck));
		methodParams.put("medical", Boolean.parseBoolean(medicalCheck));
		methodParams.put("business", Boolean.parseBoolean(businessCheck));
		methodParams.put("others", Boolean.parseBoolean(othersCheck));
		methodParams.put("othersRemark", othersRemark);
		methodParams.put("countryToRemit", countryToRemit);
		methodParams.put("beneficiaryName", beneficiaryName);
		methodParams.put("beneficiaryIcNo", beneficiaryIcNo);
		methodParams.put("beneficiaryAddress", beneficiaryAddress);
		methodParams.put("beneficiaryPhone", beneficiaryPhone);
		methodParams.put("beneficiaryRelationship", beneficiaryRelationship);
		// The same parsing rule applies to the two payout modes, and nothing here stops both from
		// being true or both false.
		methodParams.put("accountCrediting", Boolean.parseBoolean(accountCreditingCheck));
		methodParams.put("cashPickUp", Boolean.parseBoolean(cashPickUpCheck));
		methodParams.put("bankName", bankName);
		methodParams.put("bankAccountNo", bankAccountNo);
		methodParams.put("agentName", agentName);
		methodParams.put("district", district);

		String result = carserWsServiceHelper.callString("RegisterKYC", methodParams);

		return result;

	}

	/**
	 * Newer registration form. It has first, middle and family names plus a full name, temporary
	 * kyc and beneficiary ids, one remittancePurpose string instead of flags, and two photos as
	 * byte arrays. It also carries payout details: payment mode, bank and branch ids, agent,
	 * location and payout agent. It returns the service's string reply unchanged.
	 */
	public String registerKYCNewAPI(
		String userId, 
		String tmpKycNo, 
		String tmpKycId, 
		String tmpBeneficiarySno, 
		String firstName, 
		String middleName, 
		String familyName, 
		String fullName, 
		String gender, 
		String address, 
		String city, 
		String state, 
		String country, 
		String postcode, 
		String phoneCountryCode, 
		String phone, 
		String icNo, 
		String passportNo, 
		String passportIssuePlace, 
		String passportIssueDateString, 
		String passportExpiryDateString, 
		String nationality, 
		String dateOfBirthString,
		String remittancePurpose, 
		byte[] photo1, 
		byte[] photo2, 
		String beneficiaryFirstName, 
		String beneficiaryMiddleName, 
		String beneficiaryFamilyName, 
		String beneficiaryFullName, 
		String beneficiaryAddress, 
		String beneficiaryCountry, 
		String beneficiaryPhone,
		String beneficiaryRelationship, 
		String paymentMode, 
		String bankName, 
		String bankBranch, 
		String bankBranchID,
		String bankID,
		String bankAccountNo, 
		String agentName, 
		String agentAddress,
		String locationID, 
		String payoutAgentID, 
		String occupation, 
		String customerType, 
		String employerName, 
		String employerType, 
		String fundSource) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		methodParams.put("tmpKycNo", tmpKycNo);
		methodParams.put("tmpKycId", tmpKycId);
		methodParams.put("tmpBeneficiarySno", tmpBeneficiarySno);
		methodParams.put("firstName", firstName);
		methodParams.put("middleName", middleName);
		// familyName is sent under the key "lastName", so renaming the Java parameter leaves the
		// request key unchanged. beneficiaryFamilyName is mapped to "beneficiaryLastName" the same
		// way.
		methodParams.put("lastName", familyName);
		methodParams.put("fullName", fullName);
		methodParams.put("gender", gender);
		methodParams.put("address", address);
		// postcode is put before city and state, although the signature lists it after country.
		methodParams.put("postcode", postcode);
		methodParams.put("city", city);
		methodParams.put("state", state);
		methodParams.put("country", country);
		methodParams.put("phoneCountryCode", phoneCountryCode);
		methodParams.put("phone", phone);
		methodParams.put("icNo", icNo);
		methodParams.put("passportNo", passportNo);
		methodParams.put("passportIssuePlace", passportIssuePlace);
		methodParams.put("passportIssueDateString", passportIssueDateString);
		methodParams.put("passportExpiryDateString", passportExpiryDateString);
		methodParams.put("nationality", nationality);
		methodParams.put("dateOfBirthString", dateOfBirthString);
		methodParams.put("remittancePurpose", remittancePurpose);
		// The map stores the array references themselves, and a null photo is stored as a null
		// value because LinkedHashMap accepts null.
		methodParams.put("photo1", photo1);
		methodParams.put("photo2", photo2);
		// beneficiaryCountry is put ahead of the beneficiary names, although it comes after them
		// in the signature.
		methodParams.put("beneficiaryCountry", beneficiaryCountry);
		methodParams.put("beneficiaryFirstName", beneficiaryFirstName);
		methodParams.put("beneficiaryMiddleName", beneficiaryMiddleName);
		methodParams.put("beneficiaryLastName", beneficiaryFamilyName);
		methodParams.put("beneficiaryFullName", beneficiaryFullName);
		methodParams.put("beneficiaryAddress", beneficiaryAddress);
		methodParams.put("beneficiaryPhone", beneficiaryPhone);
		methodParams.put("beneficiaryRelationship", beneficiaryRelationship);
		methodParams.put("paymentMode", paymentMode);
		methodParams.put("bankName", bankName);
		methodParams.put("bankBranch", bankBranch);
		methodParams.put("bankBranchID", bankBranchID);
		methodParams.put("bankID", bankID);
		methodParams.put("bankAccountNo", bankAccountNo);
		methodParams.put("agentName", agentName);
		methodParams.put("agentAddress", agentAddress);
		methodParams.put("locationID", locationID);
		methodParams.put("payoutAgentID", payoutAgentID);
		methodParams.put("occupation", occupation);
		methodParams.put("customerType", customerType);
		methodParams.put("employerName", employerName);
		methodParams.put("employerType", employerType);
		methodParams.put("fundSource", fundSource);

		String result = carserWsServiceHelper.callString("RegisterKYCNewAPI", methodParams);

		return result;

	}
	
	/**
	 * Attaches one photo to the KYC record named by kycNo for this user, and returns the helper's
	 * boolean reply.
	 */
	public boolean saveKYCPhoto(String userId, String kycNo, byte[] photo) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		methodParams.put("kycNo", kycNo);
		methodParams.put("photo", photo);
		boolean result = carserWsServiceHelper.callBoolean("SaveKYCPhoto", methodParams);

		return result;

	}

	/**
	 * Searches KYC records for this user by keyword and returns the matching KycInfo.Kyc rows.
	 */
	public List<KycInfo.Kyc> searchKYC(String userId, String keyword) throws Exception
	{

		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		methodParams.put("keyword", keyword);

		List<KycInfo.Kyc> result = carserServiceHelper.callList("GetKYCByKeywordXML", methodParams, "KycInfo", "Kyc", KycInfo.Kyc.class);

		return result;

	}

	/**
	 * General lookup in which catalogueType picks the list. The three additional fields are passed
	 * through unchanged, null included, and no businessType is sent.
	 */
	public List<CatalogueInfo.Catalogue> getCatalogue(String catalogueType, String additionalField1, String additionalField2, String additionalField3)
			throws Exception
	{


		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("catalogueType", catalogueType);
		methodParams.put("additionalField1", additionalField1);
		methodParams.put("additionalField2", additionalField2);
		methodParams.put("additionalField3", additionalField3);
		
		List<CatalogueInfo.Catalogue> result = carserServiceHelper.callList("GetCatalogueNewAPIXML", methodParams, "CatalogueInfo", "Catalogue",
				CatalogueInfo.Catalogue.class);

		return result;

	}
	
	/**
	 * Lists agents for a payment mode and receiving country. No businessType or user id is sent.
	 */
	public List<AgentInfo.Agent> getAgent(String paymentMode, String receiverCountry) throws Exception
	{


		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("paymentMode", paymentMode);
		methodParams.put("receiverCountry", receiverCountry);
		
		List<AgentInfo.Agent> result = carserServiceHelper.callList("GetAgentListNewAPI", methodParams, "AgentInfo", "Agent",
				AgentInfo.Agent.class);

		return result;

	}
	
	/**
	 * Only businessType and the passport number are sent, with no user id. The boolean from
	 * GetKYCByPassportNo is returned unchanged.
	 */
	public boolean isKYCPassportNoExist(String passportNo) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("passportNo", passportNo);

		boolean result = carserWsServiceHelper.callBoolean("GetKYCByPassportNo", methodParams);

		return result;

	}

	/**
	 * Loads the states for one country.
	 */
	public List<StateInfo.State> getState(String country) throws Exception
	{

		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("country", country);

		List<StateInfo.State> result = carserServiceHelper.callList("GetStateXML", methodParams, "StateInfo", "State", StateInfo.State.class);

		return result;

	}

	/**
	 * Takes a state as well as a country, so the state argument is the second level of the lookup
	 * that getState starts.
	 */
	public List<CityInfo.City> getCity(String country, String state) throws Exception
	{

		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("country", country);
		methodParams.put("state", state);

		List<CityInfo.City> result = carserServiceHelper.callList("GetCityXML", methodParams, "CityInfo", "City", CityInfo.City.class);

		return result;

	}

	/**
	 * Sends the user id and kycNo and returns the helper's boolean reply for the beneficiary limit
	 * check unchanged.
	 */
	public boolean isExceedBeneficiaryLimit(String userId, String kycNo) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		methodParams.put("kycNo", kycNo);

		boolean result = carserWsServiceHelper.callBoolean("IsExceedBeneficiaryLimit", methodParams);

		return result;

	}

}
